/*
 * Models a two-field piece with three shape types, each a table of two-field placements; an
 * instance keeps a type and an index into that type's rows. Items come from a random draw, an
 * explicit type and index, or the first placement contained in a field set.
 * createRandomCompatibleItem instead finds the shape of an exact field set and returns a random
 * placement of it. The type picks the drawable and size, and type plus index pick the occupied
 * fields and default Transformation.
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
import static hu.miridex.triangles.data.transformations.Transformation.getZero;
import static java.util.Arrays.asList;

public class TwoPieceItem implements TriangleItem {
    /**
     * Must equal the outer length of POSSIBLE_PLACES and DRAWABLE_RES.
     */
    public static final int TYPE_COUNT = 3;
    /**
     * Indexed as [type][placement][field], with 4, 8 and 10 rows for types 0, 1 and 2. Rows are
     * compared as sets, so the order of fields inside a row is irrelevant.
     */
    public static final Integer[][][] POSSIBLE_PLACES = {
        {
                { 1, 5 }, //0
                { 3, 7 }, //1
                { 0, 6 },  //2
                { 2, 4 } },//3


            {
                    { 0 , 4}, //0
                    { 0, 1 }, //1
                    { 1, 2 }, //2
                    { 2, 3 }, //3
                    { 2, 6 }, //4
                    { 4, 5 }, //5
                    { 5, 6 }, //6
                    { 6, 7 } }, //7
            {
                    { 0, 2 }, //0
                    { 1, 3 }, //1
                    { 1, 4 }, //2
                    { 2, 5 }, //3
                    { 3, 6 }, //4
                    { 4, 6 }, //5
                    { 5, 7 }, //6
                    { 0, 5 }, //7
                    { 1, 6 }, //8
                    { 2, 7 } } //9
    };
    private static final int[] DRAWABLE_RES = new int[]{R.drawable.item_two_0, R.drawable.item_two_1, R.drawable.item_two_2};

    private int type;
    private int index;

    /**
     * A type already in existingTypes triggers one more draw, which is kept whatever it is. The
     * index is then drawn within that type's row count.
     */
    public TwoPieceItem(Random random, ArrayList<Integer> existingTypes) {
        type = random.nextInt(TYPE_COUNT);
        if (existingTypes.contains(type)) {
            type = random.nextInt(TYPE_COUNT);
        }

        index = random.nextInt(POSSIBLE_PLACES[type].length);
    }

    public TwoPieceItem(int type, int index) {
        this.type = type;
        this.index = index;
    }

    /**
     * Returns null when no row equals the given set. Otherwise it returns a random row of the
     * matching type, which may differ from the given fields.
     */
    public static TwoPieceItem createRandomCompatibleItem(Random random, Set<Integer> fields) {
        Set<Integer> shapeInstance = new HashSet<>();
        int typeIndex = 0, typeCount = 0;

        for (int i = 0; i < TYPE_COUNT; i++) {
            for (int j = 0; j < POSSIBLE_PLACES[i].length; j++) {
                shapeInstance.addAll(asList(POSSIBLE_PLACES[i][j]));
                // Set equality through mutual containsAll: {4, 6} matches type 2 row 5, so
                // typeCount is 10 and the result is type 2 with a random index from 0 to 9.
                if (shapeInstance.containsAll(fields) && fields.containsAll(shapeInstance)) {
                    typeIndex = i;
                    typeCount = POSSIBLE_PLACES[i].length;
                    // Together with the break, this ends both loops at the first exact match.
                    i = TYPE_COUNT;
                    break;
                }
                // Clears the reused set before the next row so fields from different rows never
                // mix.
                shapeInstance.clear();
            }
        }

        // no shape matches the given fields
        if (typeCount == 0) {
            return null;
        }

        int index = random.nextInt(typeCount);
        return new TwoPieceItem(typeIndex, index);
    }

    public int getType() {
        return type;
    }

    public int getIndex() {
        return index;
    }

    /**
     * Takes the first row, scanning types and then rows in order, whose fields all lie in the set;
     * extra fields are allowed. For example, {1, 3, 5} gives type 0 index 0, and if nothing fits,
     * type and index stay 0.
     */
    public TwoPieceItem(Set<Integer> fields) {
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
            if (found) break;
        }
    }

    /**
     * Maps each type and index pair to a fixed Transformation. Pairs without a case, including
     * out-of-range ones, end at getZero().
     */
    @Override
    public Transformation getDefaultTransformation() {
        if (type == 0) {
            if (index == 0)
                return getHorizontalMovement(0.5f);
            else if (index == 1)
                return getHorizontalMovement(1.5f);
            else if (index == 2)
                return new Transformation(-60, 0.5f, 0, false, false);
            else if (index == 3)
                return new Transformation(60, 0.5f, 0, false, false);
        } else if (type == 1) {
            switch (index) {
                case 0:
                    return getZero();
                case 1:
                    return new Transformation(-120, 0.25f, -0.5f, false, false);
                case 2:
                    return new Transformation(-60, 0.75f, -0.5f, false, false);
                case 3:
                    return new Transformation(60, 1.25f, -0.5f, false, false);
                case 4:
                    return getHorizontalMovement(1);
                case 5:
                    return new Transformation(-60, 0.25f, 0.5f, false, false);
                case 6:
                    return new Transformation(60, 0.75f, 0.5f, false, false);
                case 7:
                    return new Transformation(-60, 1.25f, 0.5f, false, false);
            }
        } else if (type == 2) {
            switch (index) {
                case 0:
                    return getZero();
                case 1:
                    return new Transformation(0, 0.5f, 0, false, true);
                case 2:
                    return new Transformation(-60, -0.375f, 0.25f, false, false);
                case 3:
                    return new Transformation(120, 0.375f, 0.75f, false, false);
                case 4:
                    return new Transformation(-60, 0.625f, 0.25f, false, false);
                case 5:
                    return new Transformation(0, 0, 1, false, true);
                case 6:
                    return getMovement(0.5f, 1);
                case 7:
                    return new Transformation(-120, -0.375f, 0.75f, false, false);
                case 8:
                    return new Transformation(60, 0.375f, 0.25f, false, false);
                case 9:
                    return new Transformation(-120, 0.625f, 0.75f, false, false);
            }
        }
        return getZero();
    }

    @Override
    public int getDrawableRes() {
        // Indexed directly by type, so a type outside 0 to 2 throws.
        return DRAWABLE_RES[type];
    }

    @Override
    public float[] getSizeUnits() {
        // A fresh array per call: types 0 and 1 give {1, 2}, type 2 gives {2, 1}, and any other
        // type leaves {0, 0}.
        float[] result = new float[2];
        switch (type) {
            case 0:
                result[0] = 1;
                result[1] = 2;
                break;
            case 1:
                result[0] = 1;
                result[1] = 2;
                break;
            case 2:
                result[0] = 2;
                result[1] = 1;
                break;
        }
        return result;
    }

    @Override
    public Integer[] getOccupiedFields() {
        // Returns the shared static row, not a copy, so writing into it alters the table for all
        // items.
        return POSSIBLE_PLACES[type][index];
    }

    @Override
    public Integer[][] getPossiblePlaces() {
        return POSSIBLE_PLACES[type];
    }

    @Override
    public int getPieceCount() {
        return 2;
    }
}
