/*
 * Static layout sizes, used as pixel values by card views, plus an orientation flag.
 */
package hu.miridex.triangles.data;

public class TriangleData {
    public static int CARD_VERTICAL_PADDING;

    public static int TRIANGLE_WIDTH;
    public static int TRIANGLE_HEIGHT;
    public static int CARD_SIZE;
    public static boolean LANDSCAPE;
}
