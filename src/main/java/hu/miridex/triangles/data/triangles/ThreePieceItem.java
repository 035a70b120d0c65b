/*
 * Models a three-field piece with eight shape types, each holding a table of three-field
 * placements; an instance keeps a type and an index into that type's rows. Items are built from a
 * random draw, an explicit type and index, or the first placement contained in a field set.
 * createRandomCompatibleItem instead finds the shape of an exact field set and returns a random
 * placement of that shape. The type selects the drawable and size, and type plus index select the
 * occupied fields and a hard-coded default Transformation.
 */
package hu.miridex.triangles.data.triangles;

import hu.miridex.triangles.R;
import hu.miridex.triangles.data.transformations.Transformation;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

import static hu.miridex.triangles.data.transformations.Transformation.getHorizontalMovement;
import static hu.miridex.triangles.data.transformations.Transformation.getMovement;
import static hu.miridex.triangles.data.transformations.Transformation.getVerticalFlip;
import static hu.miridex.triangles.data.transformations.Transformation.getZero;
import static java.util.Arrays.asList;

public class ThreePieceItem implements TriangleItem {

    /**
     * Must equal the outer length of POSSIBLE_PLACES and DRAWABLE_RES, since it bounds every
     * random type and every type scan.
     */
    public static final int TYPE_COUNT = 8;
    /**
     * Indexed as [type][placement][field]. Rows are compared as sets, so the order of the three
     * numbers inside a row does not matter. Row counts per type are 2, 2, 10, 8, 14, 2, 6 and 4.
     */
    public static final Integer[][][] POSSIBLE_PLACES = {
            {//0
                   {0, 2, 5},//0
                   {1, 4, 6}
            },
            {//1
                   {2, 5, 7},//0
                   {1, 3, 6}
            },
            {//2
                   {0, 1, 2},//0
                   {0, 1, 4},//1
                   {1, 2, 3},//2
                   {1, 2, 6},//3
                   {2, 3, 6},//4
                   {2, 6, 7},//5
                   {0, 4, 5},//6
                   {4, 5, 6},//7
                   {2, 5, 6},//8
                   {5, 6, 7}//9
            },
            {//3
                   {0, 1, 3},//0
                   {0, 2, 3},//1
                   {4, 6, 7},//2
                   {1, 6, 7},//3
                   {4, 5, 7},//4
                   {2, 3, 5},//5
                   {1, 2, 7},//6
                   {3, 5, 6}//7
            },
            {//4
                   {0, 1, 5},//0
                   {0, 1, 6},//1
                   {0, 4, 6},//2
                   {0, 2, 6},//3
                   {0, 5, 6},//4
                   {1, 2, 4},//5
                   {2, 3, 7},//6
                   {3, 6, 7},//7
                   {1, 4, 5},//8
                   {2, 4, 5},//9
                   {1, 5, 6},//10
                   {2, 0, 4},//11
                   {1, 2, 5},//12
                   {2, 6, 4}//13
            },
            {//5
                   {0, 6, 7},//0
                   {4, 2, 3}//1
            },
            {//6
                   {0, 6, 3},//0
                   {1, 3, 7},//1
                   {1, 5, 7},//2
                   {1, 3, 5},//3
                   {2, 4, 7},//4
                   {3, 7, 5}//5
            },
            {//7
                   {1, 3, 4},//0
                   {5, 7, 0},//1
                   {3, 6, 4},//2
                   {2, 7, 0}//3
            }
    };
    /**
     * Ordered by type number, so entry t is the drawable for type t.
     */
    private static final int[] DRAWABLE_RES = new int[]{
            R.drawable.item_three_0,
            R.drawable.item_three_1,
            R.drawable.item_three_2,
            R.drawable.item_three_3,
            R.drawable.item_three_4,
            R.drawable.item_three_5,
            R.drawable.item_three_6,
            R.drawable.item_three_7
    };

    /**
     * Type and index stay at their default 0 when the set constructor finds no contained
     * placement.
     */
    private int type;
    private int index;

    public ThreePieceItem(int type, int index) {
        this.type = type;
        this.index = index;
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Draws a type, and if it is already in existingTypes draws once more; the second draw is kept
     * whatever it is.
     */
    public ThreePieceItem(Random random, ArrayList<Integer> existingTypes) {
        type = random.nextInt(TYPE_COUNT);
        if (existingTypes.contains(type)) {
            type = random.nextInt(TYPE_COUNT);
        }

        // The index is drawn within the chosen type's own row count, for example 0 to 13 for type
        // 4.
        index = random.nextInt(POSSIBLE_PLACES[type].length);
    }

    /**
     * Scans types 0 to 7 and their rows in order, taking the first row whose three fields are all
     * in the set; the set may hold extra fields. For {0, 2, 5, 6} the result is type 0 index 0,
     * although {2, 5, 6} (type 2 index 8) also fits.
     */
    public ThreePieceItem(Set<Integer> fields) {
        for (int i = 0; i < TYPE_COUNT; i++) {
            boolean found = false;
            for (int j = 0; j < POSSIBLE_PLACES[i].length; j++) {
                Set<Integer> set = new HashSet<>(asList(POSSIBLE_PLACES[i][j]));
                if (fields.containsAll(set)) {
                    type = i;
                    index = j;
                    found = true;
                    break;
                }
            }
            // Leaves the outer loop as well once a row has matched, so the first match is the one
            // kept.
            if (found) break;
        }
    }

    /**
     * Returns null when no row equals the given set. Otherwise it returns a random row of the
     * matching type, which need not be the given placement.
     */
    public static ThreePieceItem createRandomCompatibleItem(Random random, Set<Integer> fields) {
        Set<Integer> shapeInstance = new HashSet<>();
        int typeIndex = 0, typeCount = 0;

        for (int i = 0; i < TYPE_COUNT; i++) {
            for (int j = 0; j < POSSIBLE_PLACES[i].length; j++) {
                shapeInstance.addAll(asList(POSSIBLE_PLACES[i][j]));
                // The mutual containsAll makes this a set equality test: {2, 5, 7} matches type 1
                // row 0, but {0, 2, 5, 7} matches no row.
                if (shapeInstance.containsAll(fields) && fields.containsAll(shapeInstance)) {
                    typeIndex = i;
                    typeCount = POSSIBLE_PLACES[i].length;
                    // Together with the break, this ends both loops at the first exact match.
                    i = TYPE_COUNT;
                    break;
                }
                // Empties the reused set before the next row so fields from different rows never
                // accumulate.
                shapeInstance.clear();
            }
        }

        // no shape matches the given fields
        if (typeCount == 0) {
            return null;
        }

        // For {2, 5, 7}, typeCount is 2, so the result is type 1 with index 0 or 1, giving fields
        // {2, 5, 7} or {1, 3, 6}.
        int index = random.nextInt(typeCount);
        return new ThreePieceItem(typeIndex, index);
    }

    /**
     * Dispatches on type, then on index, to a fixed Transformation per placement. Some rotated
     * cases use the three-argument constructor, and others use the five-argument one with its two
     * boolean flags.
     */
    @Override
    public Transformation getDefaultTransformation() {

        if (type == 0) {
            if (index == 0) {
                return getZero();
            } else if (index == 1) {
                return getVerticalFlip();
            }
        } else if (type == 1) {
            if (index == 0) {
                return getHorizontalMovement(0.5f);
            } else if (index == 1) {
                return new Transformation(0, 0.5f, 0, false, true);
            }
        } else if (type == 2) {
            switch (index) {
                case 0:
                    return getZero();
                case 1:
                    return new Transformation(-60, -0.375f, 0.25f);
                case 2:
                    return new Transformation(0, 0.5f, 0, false, true);
                case 3:
                    return new Transformation(60, 0.375f, 0.25f);
                case 4:
                    return new Transformation(-60, 0.625f, 0.25f);
                case 5:
                    return new Transformation(-120, 0.625f, 0.75f);
                case 6:
                    return new Transformation(-120, -0.375f, 0.75f);
                case 7:
                    return new Transformation(0, 0, 1, false, true);
                case 8:
                    return new Transformation(120, 0.375f, 0.75f);
                case 9:
                    return getMovement(0.5f, 1);
            }
        } else if (type == 3) {
            switch (index) {
                case 0:
                    return getZero();
                case 1:
                    return new Transformation(0, 0, 0, true, true);
                case 2:
                    return new Transformation(0, 0, 1, true, false);
                case 3:
                    return new Transformation(-120, 0.25f, 0.5f);
                case 4:
                    return new Transformation(0, 0, 1, false, true);
                case 5:
                    return new Transformation(-60, 0.25f, 0.5f, true, false);
                case 6:
                    return new Transformation(-120, 0.25f, 0.5f, true, true);
                case 7:
                    return new Transformation(-60, 0.25f, 0.5f, false, true);
            }
        }
        else if (type == 4) {
            switch (index) {
                case 0:
                    return getZero();
                case 1:
                    return new Transformation(-60, 0.375f, -0.25f, true, false);
                case 2:
                    return new Transformation(-60, 0.125f, 0.25f, false, false);
                case 3:
                    return new Transformation(120, 0.375f, -0.25f);
                case 4:
                    return new Transformation(-60, 0.125f, 0.25f, false, true);
                case 5:
                    return new Transformation(60, 0.125f, -0.25f);
                case 6:
                    return getHorizontalMovement(1f);
                case 7:
                    return new Transformation(0, 1, 0, false, true);
                case 8:
                    return getVerticalFlip();
                case 9:
                    return new Transformation(60, 0.375f, 0.25f, true, true);
                case 10:
                    return new Transformation(0, 0.5f, 0, true, true);
                case 11:
                    return new Transformation(60, 0.125f, -0.25f, false, true);
                case 12:
                    return new Transformation(0, 0.5f, 0, true, false);
                case 13:
                    return new Transformation(60, 0.375f, 0.25f, true, false);
            }
        } else if (type == 5) {
            if (index == 0) {
                return getZero();
            } else if (index == 1) {
                return getVerticalFlip();
            }
        } else if (type == 6) {
            switch (index) {
                case 0:
                    return getZero();
                case 1:
                    return new Transformation(-120, 0.625f, -0.25f);
                case 2:
                    return new Transformation(60, -0.125f, 0.25f);
                case 3:
                    return new Transformation(-60, -0.125f, -0.25f, false, true);
                case 4:
                    return getVerticalFlip();
                case 5:
                    return new Transformation(-60, 0.625f, 0.25f, true, false);
            }
        } else if (type == 7) {
            switch (index) {
                case 0:
                    return getZero();
                case 1:
                    return getVerticalFlip();
                case 2:
                    return new Transformation(-60, -0.125f, -0.25f, false, true);
                case 3:
                    return new Transformation(60, -0.125f, 0.25f);
            }
        }

        // Reached by every type and index pair without a case above, including out-of-range
        // values.
        return getZero();
    }

    @Override
    public int getDrawableRes() {
        // Indexed directly by type, so a type outside 0 to 7 throws
        // ArrayIndexOutOfBoundsException.
        return DRAWABLE_RES[type];
    }

    @Override
    public float[] getSizeUnits() {
        // A fresh array is built on each call. A type outside 0 to 7 matches no case and leaves it
        // as {0, 0}, and types 5, 6 and 7 share the values 2.5 and 2.
        float[] result = new float[2];
        switch (type) {
            case 0:
                result[0] = 2;
                result[1] = 2;
                break;
            case 1:
                result[0] = 2;
                result[1] = 2;
                break;
            case 2:
                result[0] = 2;
                result[1] = 1;
                break;
            case 3:
                result[0] = 2.5f;
                result[1] = 1;
                break;
            case 4:
                result[0] = 1.5f;
                result[1] = 2;
                break;
            case 5:
                result[0] = 2.5f;
                result[1] = 2;
                break;
            case 6:
                result[0] = 2.5f;
                result[1] = 2;
                break;
            case 7:
                result[0] = 2.5f;
                result[1] = 2;
                break;
        }
        return result;
    }

    @Override
    public Integer[] getOccupiedFields() {
        // Returns the shared static row, not a copy, so writing into it alters that placement for
        // every item.
        return POSSIBLE_PLACES[type][index];
    }

    @Override
    public Integer[][] getPossiblePlaces() {
        // Gives every placement of this item's type, the rows that the index selects among.
        return POSSIBLE_PLACES[type];
    }

    @Override
    public int getPieceCount() {
        return 3;
    }

}
