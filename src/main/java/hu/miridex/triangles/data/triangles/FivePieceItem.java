/*
 * Describes a five-triangle piece by two numbers. The type picks its image, its size and the row
 * of fields it may cover. The index picks one place in that row, which fixes both the fields
 * covered and the transformation that lines the image up with them. Every lookup goes through the
 * static POSSIBLE_PLACES table shared by all instances, so type must stay below TYPE_COUNT and
 * index below the length of that type's row. Items are made at random, from an explicit type and
 * index, or by searching the table against a set of field numbers.
 */
package hu.miridex.triangles.data.triangles;

import hu.miridex.triangles.R;
import hu.miridex.triangles.data.transformations.Transformation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Random;
import java.util.Set;

/**
 * Az 5 háromszögből összeálló elemek egyetlen osztályba szervezve.
 * <p>
 * Egy elemet a típusa és a lehetséges helyei közti indexe azonosít.
 */
public class FivePieceItem implements TriangleItem {
    /**
     * Must equal the number of rows filled in the static block and the length of DRAWABLE_RES,
     * because both are indexed by type.
     */
    public static final int TYPE_COUNT = 7;

    /**
     * For each type, every inner array is one place: the five field numbers, from 0 to 7, that the
     * piece covers there. Order inside a place does not matter, because the lookups compare places
     * as sets.
     */
    public static final Integer[][][] POSSIBLE_PLACES = new Integer[TYPE_COUNT][][];

    /**
     * One image per type, in type order.
     */
    private static final int[] DRAWABLE_RES = new int[]{
            R.drawable.item_five_0, R.drawable.item_five_1, R.drawable.item_five_2, R.drawable.item_five_3,
            R.drawable.item_five_4, R.drawable.item_five_5, R.drawable.item_five_6
    };

    static {
        POSSIBLE_PLACES[0] = new Integer[][]{
                new Integer[]{0, 1, 2, 5, 6},
                new Integer[]{1, 2, 4, 5, 6},
                new Integer[]{2, 4, 5, 6, 0},
                new Integer[]{0, 1, 4, 5, 6},
                new Integer[]{0, 1, 2, 4, 5},
                new Integer[]{0, 1, 2, 4, 6}
        };

        POSSIBLE_PLACES[1] = new Integer[][]{
                new Integer[]{0, 1, 2, 6, 7},
                new Integer[]{2, 3, 4, 5, 6},
                new Integer[]{0, 1, 2, 3, 4},
                new Integer[]{0, 4, 5, 6, 7}
        };

        POSSIBLE_PLACES[2] = new Integer[][]{
                new Integer[]{0, 1, 2, 5, 7},
                new Integer[]{1, 3, 4, 5, 6}
        };

        POSSIBLE_PLACES[3] = new Integer[][]{
                new Integer[]{2, 3, 5, 6, 7},
                new Integer[]{1, 2, 3, 6, 7},
                new Integer[]{1, 2, 3, 6, 5},
                new Integer[]{2, 5, 6, 7, 1},
                new Integer[]{2, 5, 6, 7, 4},
                new Integer[]{0, 1, 2, 3, 6}
        };

        POSSIBLE_PLACES[4] = new Integer[][]{
                new Integer[]{1, 3, 5, 6, 7},
                new Integer[]{1, 2, 3, 5, 7}
        };

        POSSIBLE_PLACES[5] = new Integer[][]{
                new Integer[]{0, 2, 3, 5, 6},
                new Integer[]{1, 4, 5, 6, 7},
                new Integer[]{0, 1, 2, 3, 5},
                new Integer[]{1, 2, 6, 7, 4}
        };

        POSSIBLE_PLACES[6] = new Integer[][]{
                new Integer[]{0, 1, 2, 3, 7},
                new Integer[]{3, 4, 5, 6, 7}
        };
    }

    private int type;
    private int index;

    /**
     * Returns an item whose type has a place covering exactly the fields in possibleIndexes, or
     * null when no place does. For {0, 1, 2, 5, 6}, the first match is type 0, place 0. The
     * returned item is type 0, but its index is drawn at random from that type's six places, so it
     * need not be the place that matched.
     */
    public static FivePieceItem createRandomCompatibleItem(Random random, Set<Integer> possibleIndexes) {
        Set<Integer> creationSet = new HashSet<>();
        for (int i = 0; i < TYPE_COUNT; i++) {
            for (int j = 0; j < POSSIBLE_PLACES[i].length; j++) {
                creationSet.addAll(Arrays.asList(
                        POSSIBLE_PLACES[i][j]
                ));

                // Two-way containsAll is set equality: a place covering more or fewer fields than
                // asked for is rejected.
                if (creationSet.containsAll(possibleIndexes)
                        && possibleIndexes.containsAll(creationSet)) {
                    return new FivePieceItem(i, random.nextInt(POSSIBLE_PLACES[i].length));
                } else {
                    // Emptied before the next place is loaded. Otherwise fields from earlier
                    // places would pile up and no later place could match.
                    creationSet.clear();
                }
            }
        }

        return null;
    }

    /**
     * Draws a random type, then a random place of that type. existingTypes is only read.
     */
    public FivePieceItem(Random random, ArrayList<Integer> existingTypes) {
        this.type = random.nextInt(TYPE_COUNT);

        // A single redraw: the new type is not checked again and can still be in existingTypes.
        if (existingTypes.contains(this.type)) {
            this.type = random.nextInt(TYPE_COUNT);
        }

        this.index = random.nextInt(POSSIBLE_PLACES[this.type].length);
    }

    public FivePieceItem(int type, int index) {
        this.type = type;
        this.index = index;
    }

    /**
     * Picks the first type, and the first place within it, whose fields all lie in
     * possibleIndexes. Unlike createRandomCompatibleItem, extra free fields are allowed here. With
     * all of 0 to 7 available, the result is type 0, place 0. If nothing fits, type and index keep
     * Java's default of 0.
     */
    public FivePieceItem(Set<Integer> possibleIndexes) {
        for (int i = 0; i < TYPE_COUNT; i++) {
            boolean foundSuitableIndex = false;
            for (int j = 0; j < POSSIBLE_PLACES[i].length; j++) {
                if (possibleIndexes.containsAll(Arrays.asList(POSSIBLE_PLACES[i][j]))) {
                    this.type = i;
                    this.index = j;
                    foundSuitableIndex = true;
                    break;
                }
            }

            // Ends the outer loop at the first type with a fit. The inner break alone would let a
            // later fitting type overwrite it.
            if (foundSuitableIndex) {
                return;
            }
        }
    }

    @Override
    public Integer[] getOccupiedFields() {
        // Returns the table's own array rather than a copy, so writing into it would change the
        // table for every item.
        return POSSIBLE_PLACES[type][index];
    }

    @Override
    public Integer[][] getPossiblePlaces() {
        return POSSIBLE_PLACES[type];
    }

    @Override
    public Transformation getDefaultTransformation() {
        // Each branch gives the rotation, the shift in triangle units and the flips that move the
        // type's image onto the chosen place. Type 0 steps through its six places in 60-degree
        // turns, using -120 and -60 for 240 and 300.
        if (this.type == 0) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return Transformation.getRotation(60);
            } else if (index == 2) {
                return Transformation.getRotation(120);
            } else if (index == 3) {
                return Transformation.getRotation(180);
            } else if (index == 4) {
                return Transformation.getRotation(-120);
            } else if (index == 5) {
                return Transformation.getRotation(-60);
            }
        } else if (this.type == 1) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return Transformation.getVerticalFlip();
            } else if (index == 2) {
                return new Transformation(-60, -0.125f, -0.25f);
            } else if (index == 3) {
                return new Transformation(-120, -0.125f, 0.25f, true, false);
            }
        } else if (this.type == 2) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return Transformation.getVerticalFlip();
            }
        } else if (this.type == 3) {
            if (index == 0) {
                return Transformation.getHorizontalMovement(0.5f);
            } else if (index == 1) {
                return new Transformation(0, 0.5f, 0, false, true);
            } else if (index == 2) {
                return new Transformation(0, 0.5f, 0, true, true);
            } else if (index == 3) {
                return new Transformation(0, 0.5f, 0, true, false);
            } else if (index == 4) {
                return new Transformation(-120, 0.25f, 0.5f);
            } else if (index == 5) {
                return new Transformation(120, 0.25f, -0.5f, false, true);
            }
        } else if (this.type == 4) {
            if (index == 0) {
                return Transformation.getHorizontalMovement(0.5f);
            } else if (index == 1) {
                return new Transformation(0, 0.5f, 0, false, true);
            }
        } else if (this.type == 5) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return new Transformation(60, -0.125f, 0.25f);
            } else if (index == 2) {
                return new Transformation(-60, -0.125f, -0.25f, false, true);
            } else if (index == 3) {
                return Transformation.getVerticalFlip();
            }
        } else if (this.type == 6) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return Transformation.getVerticalFlip();
            }
        }

        // Reached for any type and index pair not listed above; the image is then shown
        // untransformed.
        return Transformation.getZero();
    }

    @Override
    public int getDrawableRes() {
        return DRAWABLE_RES[type];
    }

    @Override
    public float[] getSizeUnits() {
        float[] sizeUnits = new float[2];

        // Width and height in size units per type. Any other type leaves both at 0.
        switch (this.type) {
            case 0:
            case 3:
            case 4:
                sizeUnits[0] = 2;
                sizeUnits[1] = 2;
                break;
            case 1:
            case 2:
            case 5:
            case 6:
                sizeUnits[0] = 2.5f;
                sizeUnits[1] = 2;
                break;
        }

        return sizeUnits;
    }

    @Override
    public int getType() {
        return type;
    }

    @Override
    public int getIndex() {
        return index;
    }

    @Override
    public int getPieceCount() {
        return 5;
    }
}
