// Stand-in for Zendesk Belvedere 1.x: receives the files picked from the camera or the gallery.
package com.zendesk.belvedere;

public abstract class BelvedereCallback<T> {
    public abstract void success(T result);
}
