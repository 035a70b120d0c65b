/*
 * Holds mutable, process-wide game options as static fields, defaulting to easy with both helper
 * options on, plus three key-name constants.
 */
package hu.miridex.triangles.game.logic;

public class GameSettings{


    public final static String DIFFICULTY_PREF = "difficulty";
    public final static String SHOW_TRANSFORMATION_BUTTONS_PREF = "showTransformButtons";
    public final static String SHOW_IDEA_PREF = "showIdea";

    public static boolean showFlipAndRotateButtons = true;
    public static boolean showIdea = true;

    public static Difficulty difficulty = Difficulty.EASY;
}
