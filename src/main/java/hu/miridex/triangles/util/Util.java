package hu.miridex.triangles.util;

import android.content.Context;

public class Util {

    /**
     * Converts a size in dp to pixels with the screen density of the context, e.g. 16 dp is 32 px
     * at density 2.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
