/*
 * Three difficulty levels. getRes maps each one to its string resource id; the default branch
 * returning 0 cannot be reached by these values.
 */
package hu.miridex.triangles.game.logic;

import hu.miridex.triangles.R;

public enum Difficulty {
    EASY, MEDIUM, HARD; 

    public int getRes(){

        switch (this) {
            case EASY:
                return R.string.easy;
            case MEDIUM:
                return R.string.medium;
            case HARD:
                return R.string.hard;
            default:
                return 0;
        }
    }
}
