/*
 * Keeps a static map from asset path to Typeface, filled on a path's first request, so every later
 * request for that path returns the same object instead of reading the asset again.
 */
package hu.miridex.triangles.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from the app's assets, each path loaded once and then reused.
 */
public class TypeFaces {
    private static final HashMap<String, Typeface> TYPE_FACES = new HashMap<>();

    /**
     * Synchronized, so two concurrent callers can't both miss the map and load one path twice.
     */
    public static synchronized Typeface getTypeFace(Context context, String assetPath) {
        Typeface typeface = TYPE_FACES.get(assetPath);
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
            TYPE_FACES.put(assetPath, typeface);
        }
        return typeface;
    }
}
