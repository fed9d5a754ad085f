/*
 * Keeps one Typeface per asset path in a static map, guarded by the map's own lock, so concurrent
 * callers load each font only once.
 */
package com.dortevel.master.decoration;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;

/**
 * Loads each font from assets once and hands back the same Typeface afterwards.
 */
public class TypefaceCache {

    private static final String TAG = "TypefaceCache";
    private static final HashMap<String, Typeface> cache = new HashMap<>();

    public static Typeface getTypeface(Context context, String assetPath) {
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (Exception e) {
                    Log.e(TAG, "Could not load font " + assetPath + ": " + e.getMessage());
                    return Typeface.DEFAULT;
                }
            }
            return typeface;
        }
    }
}
