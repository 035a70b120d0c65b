/*
 * Models a single-field piece that occupies exactly one of nine fields, 0 to 8. Its index comes
 * from a random draw, an explicit value or the first element of a field set. The index then
 * selects the occupied field and a fixed default Transformation, while the drawable, the 1 by 1
 * size and the type 0 are the same for every instance.
 */
package hu.miridex.triangles.data.triangles;

import hu.miridex.triangles.R;
import hu.miridex.triangles.data.transformations.Transformation;

import java.util.Random;
import java.util.Set;

import static hu.miridex.triangles.data.transformations.Transformation.getHorizontalMovement;
import static hu.miridex.triangles.data.transformations.Transformation.getMovement;
import static hu.miridex.triangles.data.transformations.Transformation.getZero;

public class OnePieceItem implements TriangleItem {
    /**
     * Each row is a one-element array, so the table has the same Integer[][] layout as the
     * multi-field pieces; row i holds field i.
     */
    public static final Integer[][] POSSIBLE_PLACES = new Integer[][]{{0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}};
    private final int index;

    public int getIndex() {
        return index;
    }

    public OnePieceItem(Random random) {
        index = random.nextInt(POSSIBLE_PLACES.length);
    }

    public OnePieceItem(int index) {
        this.index = index;
    }

    public OnePieceItem(Set<Integer> fields) {
        // Takes whichever element the set's iteration order yields first. An empty set throws
        // ArrayIndexOutOfBoundsException here.
        index = fields.toArray(new Integer[0])[0];
    }

    @Override
    public Transformation getDefaultTransformation() {
        switch (index) {
            case 0:
                return getZero();
            case 1:
                return new Transformation(0, 0.5f, 0f, false, true);
            case 2:
                return getHorizontalMovement(1f);
            case 3:
                return new Transformation(0, 1.5f, 0f, false, true);
            case 4:
                return new Transformation(0, 0f, 1f, false, true);
            case 5:
                return getMovement(0.5f , 1f);
            case 6:
                return new Transformation(0, 1f, 1f, false, true);
            case 7:
                return getMovement(1.5f , 1f);
            // Index 8 and any out-of-range index land here, getting the same zero transformation
            // as index 0.
            default:
                return getZero();
        }
    }

    @Override
    public int getType() {
        return 0;
    }

    @Override
    public int getDrawableRes() {
        return R.drawable.item_one;
    }

    @Override
    public float[] getSizeUnits() {
        return new float[]{1, 1};
    }

    @Override
    public Integer[] getOccupiedFields() {
        // Returns the shared static row itself, not a copy, so a caller writing into it changes
        // the table for every instance.
        return POSSIBLE_PLACES[index];
    }

    @Override
    public Integer[][] getPossiblePlaces() {
        return POSSIBLE_PLACES;
    }

    @Override
    public int getPieceCount() {
        return 1;
    }
}
