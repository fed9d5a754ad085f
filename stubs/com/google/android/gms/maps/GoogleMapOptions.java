// Stand-in for play-services-maps GoogleMapOptions (maps is not served).
package com.google.android.gms.maps;

/**
 * Unlike play-services-maps, this stub holds just these three options.
 */
public class GoogleMapOptions {
    int mapType = GoogleMap.MAP_TYPE_NORMAL;
    boolean liteMode;
    boolean mapToolbarEnabled = true;

    public GoogleMapOptions liteMode(boolean enabled) {
        liteMode = enabled;
        return this;
    }

    public GoogleMapOptions mapType(int type) {
        mapType = type;
        return this;
    }

    public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
        mapToolbarEnabled = enabled;
        return this;
    }
}
