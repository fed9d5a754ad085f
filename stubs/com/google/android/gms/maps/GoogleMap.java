// Stand-in for play-services-maps GoogleMap (maps is not served): a plain view that names its markers and camera target.
package com.google.android.gms.maps;

import android.widget.TextView;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_TERRAIN = 3;

    private final TextView view;
    private final List<Marker> markers = new ArrayList<>();
    private CameraUpdate camera;

    GoogleMap(TextView view) {
        this.view = view;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        show();
        return marker;
    }

    public void moveCamera(CameraUpdate update) {
        camera = update;
        show();
    }

    /**
     * Unlike GoogleMap, which draws tiles and markers, this stub only writes marker titles,
     * coordinates and the camera zoom as text.
     */
    private void show() {
        StringBuilder text = new StringBuilder();
        for (Marker marker : markers) {
            text.append(marker.getTitle()).append(" (").append(marker.getPosition().latitude).append(", ")
                    .append(marker.getPosition().longitude).append(")\n");
        }
        if (camera != null) {
            text.append("zoom ").append(camera.zoom);
        }
        view.setText(text.toString());
    }
}
