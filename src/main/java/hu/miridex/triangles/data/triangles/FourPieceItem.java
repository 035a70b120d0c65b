/*
 * Models a four-triangle piece the same way as FivePieceItem. A type chooses the drawable, the
 * size and a row of POSSIBLE_PLACES, and an index chooses one place in that row.
 * getOccupiedFields, getDefaultTransformation and getSizeUnits all rely on that type and index
 * pair. All instances read one static table, so type must be below TYPE_COUNT and index below the
 * length of its row. Items come from a random draw, from an explicit type and index, or from a
 * search of the table against a set of field numbers.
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
 * A 4 háromszögből összeálló elemek egyetlen osztályba szervezve.
 * <p>
 * Egy elemet a típusa és a lehetséges helyei közti indexe azonosít.
 */
public class FourPieceItem implements TriangleItem {
    /**
     * Eleven types. DRAWABLE_RES and the static block both need exactly this many entries, since
     * each is indexed by type and a missing row would be null.
     */
    public static final int TYPE_COUNT = 11;

    /**
     * Each row holds four field numbers per place, from 0 to 7. Some places list their fields out
     * of order, such as {5, 6, 2, 3}. This has no effect on matching, because every comparison
     * treats a place as a set.
     */
    public static final Integer[][][] POSSIBLE_PLACES = new Integer[TYPE_COUNT][][];

    /**
     * One image per type, indexed by type. The trailing comma adds no element.
     */
    private static final int[] DRAWABLE_RES = new int[]{
            R.drawable.item_four_0, R.drawable.item_four_1, R.drawable.item_four_2, R.drawable.item_four_3,
            R.drawable.item_four_4, R.drawable.item_four_5, R.drawable.item_four_6, R.drawable.item_four_7,
            R.drawable.item_four_8, R.drawable.item_four_9, R.drawable.item_four_10,
    };

    static {
        // Type 0 is the only type with seven places.
        POSSIBLE_PLACES[0] = new Integer[][]{
                new Integer[]{0, 1, 2, 6},
                new Integer[]{1, 2, 5, 6},
                new Integer[]{2, 4, 5, 6},
                new Integer[]{2, 3, 6, 7},
                new Integer[]{0, 4, 5, 6},
                new Integer[]{0, 1, 4, 5},
                new Integer[]{0, 1, 2, 4}
        };

        POSSIBLE_PLACES[1] = new Integer[][]{
                new Integer[]{0, 1, 2, 3},
                new Integer[]{4, 5, 6, 7},
                new Integer[]{1, 2, 6, 7},
                new Integer[]{5, 6, 2, 3}
        };

        POSSIBLE_PLACES[2] = new Integer[][]{
                new Integer[]{0, 1, 5, 6},
                new Integer[]{1, 2, 4, 5},
                new Integer[]{0, 2, 4, 6}
        };

        POSSIBLE_PLACES[3] = new Integer[][]{
                new Integer[]{0, 1, 5, 7},
                new Integer[]{4, 5, 1, 3},
                new Integer[]{6, 3, 0, 4},
                new Integer[]{0, 4, 2, 7}
        };

        POSSIBLE_PLACES[4] = new Integer[][]{
                new Integer[]{0, 4, 2, 3},
                new Integer[]{0, 4, 6, 7},
                new Integer[]{0, 1, 6, 7},
                new Integer[]{2, 3, 4, 5}
        };

        POSSIBLE_PLACES[5] = new Integer[][]{
                new Integer[]{0, 1, 2, 5},
                new Integer[]{1, 2, 6, 4},
                new Integer[]{0, 2, 5, 6},
                new Integer[]{1, 4, 5, 6},
                new Integer[]{1, 0, 4, 6},
                new Integer[]{0, 2, 4, 5}
        };

        POSSIBLE_PLACES[6] = new Integer[][]{
                new Integer[]{2, 3, 5, 7},
                new Integer[]{1, 2, 5, 7},
                new Integer[]{1, 3, 5, 6},
                new Integer[]{1, 3, 6, 7},
                new Integer[]{2, 4, 5, 7},
                new Integer[]{0, 1, 3, 6}
        };

        POSSIBLE_PLACES[7] = new Integer[][]{
                new Integer[]{0, 2, 3, 6},
                new Integer[]{1, 2, 3, 7},
                new Integer[]{1, 2, 3, 5},
                new Integer[]{1, 5, 6, 7},
                new Integer[]{3, 5, 6, 7},
                new Integer[]{2, 4, 6, 7}
        };

        POSSIBLE_PLACES[8] = new Integer[][]{
                new Integer[]{0, 1, 3, 7},
                new Integer[]{4, 5, 3, 7}
        };

        POSSIBLE_PLACES[9] = new Integer[][]{
                new Integer[]{0, 5, 6, 7},
                new Integer[]{1, 2, 3, 4},
                new Integer[]{2, 3, 4, 6},
                new Integer[]{0, 2, 6, 7}
        };

        POSSIBLE_PLACES[10] = new Integer[][]{
                new Integer[]{2, 5, 6, 7},
                new Integer[]{1, 2, 3, 6}
        };
    }

    private int type;
    private int index;

    /**
     * Exact-match search: returns an item of the first type that has a place whose fields form the
     * same set as possibleIndexes, or null if none does. For {2, 3, 4, 5}, the scan first matches
     * at type 4, place 3. The result is type 4 with an index drawn from 0 to 3, so its occupied
     * fields may differ from the ones asked for.
     */
    public static FourPieceItem createRandomCompatibleItem(Random random, Set<Integer> possibleIndexes) {
        Set<Integer> creationSet = new HashSet<>();
        for (int i = 0; i < TYPE_COUNT; i++) {
            for (int j = 0; j < POSSIBLE_PLACES[i].length; j++) {
                // Arrays.asList gives a list of the numbers because the rows are Integer[]; an
                // int[] would become a single list element.
                creationSet.addAll(Arrays.asList(
                        POSSIBLE_PLACES[i][j]
                ));

                if (creationSet.containsAll(possibleIndexes)
                        && possibleIndexes.containsAll(creationSet)) {
                    return new FourPieceItem(i, random.nextInt(POSSIBLE_PLACES[i].length));
                } else {
                    // Cleared after each rejected place, so the next comparison sees only that
                    // place's fields.
                    creationSet.clear();
                }
            }
        }

        return null;
    }

    /**
     * Random type from 0 to 10, then a random place within that type's row; for example, type 8
     * gives index 0 or 1.
     */
    public FourPieceItem(Random random, ArrayList<Integer> existingTypes) {
        this.type = random.nextInt(TYPE_COUNT);

        // Only one redraw is made and it is not checked, so the type can still be one listed in
        // existingTypes.
        if (existingTypes.contains(this.type)) {
            this.type = random.nextInt(TYPE_COUNT);
        }

        this.index = random.nextInt(POSSIBLE_PLACES[this.type].length);
    }

    public FourPieceItem(int type, int index) {
        this.type = type;
        this.index = index;
    }

    /**
     * Subset search: takes the first place, scanning types from 0 upward and places in order,
     * whose fields all lie in possibleIndexes. For {0, 1, 2, 3}, no place of type 0 fits (for
     * example, {0, 1, 2, 6} needs field 6), so type 1, place 0 is taken. With no fit at all, the
     * item keeps type 0, index 0 from Java's default field values.
     */
    public FourPieceItem(Set<Integer> possibleIndexes) {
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

            // Stops at the first type with a fit, so later types cannot replace it.
            if (foundSuitableIndex) {
                return;
            }
        }
    }

    @Override
    public Integer[] getOccupiedFields() {
        // Shared table array, not a copy; writing to it would change the table for every item.
        return POSSIBLE_PLACES[type][index];
    }

    @Override
    public Integer[][] getPossiblePlaces() {
        return POSSIBLE_PLACES[type];
    }

    @Override
    public Transformation getDefaultTransformation() {
        // Maps each place to the rotation, triangle-unit shift and flips that bring the type's
        // image onto its fields. In type 0, place 3, {2, 3, 6, 7}, is the only place that is
        // shifted: it turns -120 degrees and moves one full TRIANGLE_WIDTH to the right.
        if (this.type == 0) {
            switch (index) {
                case 0:
                    return Transformation.getZero();
                case 1:
                    return Transformation.getRotation(60);
                case 2:
                    return Transformation.getRotation(120);
                case 3:
                    return new Transformation(-120, 1, 0);
                case 4:
                    return Transformation.getRotation(180);
                case 5:
                    return Transformation.getRotation(-120);
                case 6:
                    return Transformation.getRotation(-60);
            }

        } else if (this.type == 1) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                // Mirrored vertically and moved down by one full TRIANGLE_HEIGHT.
                return new Transformation(0, 0, 1, false, true);
            } else if (index == 2) {
                return new Transformation(60, 0.25f, 0.5f);
            } else if (index == 3) {
                return new Transformation(-60, 0.25f, 0.5f, false, true);
            }

        } else if (this.type == 2) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return Transformation.getRotation(60);
            } else if (index == 2) {
                return Transformation.getRotation(-60);
            }

        } else if (this.type == 3) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return Transformation.getVerticalFlip();
            } else if (index == 2) {
                return new Transformation(-60, -0.125f, -0.25f);
            } else if (index == 3) {
                return new Transformation(60, -0.125f, 0.25f, false, true);
            }

        } else if (this.type == 4) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return Transformation.getVerticalFlip();
            } else if (index == 2) {
                return new Transformation(60, -0.125f, 0.25f);
            } else if (index == 3) {
                return new Transformation(-60, -0.125f, -0.25f, false, true);
            }
        } else if (this.type == 5) {
            // Six rotations. Unlike type 0, index 4 here is -60 and index 5 is -120.
            switch (index) {
                case 0:
                    return Transformation.getZero();
                case 1:
                    return Transformation.getRotation(60);
                case 2:
                    return Transformation.getRotation(120);
                case 3:
                    return Transformation.getRotation(180);
                case 4:
                    return Transformation.getRotation(-60);
                case 5:
                    return Transformation.getRotation(-120);
            }

        } else if (this.type == 6) {
            // These places share a half-width shift. Across indexes 0 to 3, the two flips cover
            // all four mirror combinations.
            if (index == 0) {
                return Transformation.getHorizontalMovement(0.5f);
            } else if (index == 1) {
                return new Transformation(0, 0.5f, 0, true, false);
            } else if (index == 2) {
                return new Transformation(0, 0.5f, 0, true, true);
            } else if (index == 3) {
                return new Transformation(0, 0.5f, 0, false, true);
            } else if (index == 4) {
                return new Transformation(-120, 0.25f, 0.5f, false, false);
            } else if (index == 5) {
                return new Transformation(120, 0.25f, -0.5f, false, true);
            }

        } else if (this.type == 7) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return new Transformation(60, 0.625f, -0.25f, true, true);
            } else if (index == 2) {
                return new Transformation(-60, -0.125f, -0.25f, false, true);
            } else if (index == 3) {
                return new Transformation(60, -0.125f, 0.25f);
            } else if (index == 4) {
                return new Transformation(-60, 0.625f, 0.25f, true, false);
            } else if (index == 5) {
                return Transformation.getVerticalFlip();
            }

        } else if (this.type == 8) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return Transformation.getVerticalFlip();
            }

        } else if (this.type == 9) {
            if (index == 0) {
                return Transformation.getZero();
            } else if (index == 1) {
                return Transformation.getVerticalFlip();
            } else if (index == 2) {
                return new Transformation(-60, -0.125f, -0.25f);
            } else if (index == 3) {
                return new Transformation(-120, -0.125f, 0.25f, true, false);
            }

        } else if (this.type == 10) {
            if (index == 0) {
                return Transformation.getHorizontalMovement(0.5f);
            } else if (index == 1) {
                return new Transformation(0, 0.5f, 0, false, true);
            }
        }

        // Fallback for any type and index the branches do not list, including indexes past a
        // switch's cases.
        return Transformation.getZero();
    }

    @Override
    public int getDrawableRes() {
        return DRAWABLE_RES[type];
    }

    @Override
    public float[] getSizeUnits() {
        float[] sizeUnits = new float[2];

        // Width and height in size units: 2 by 2, 2.5 by 2, or the flat 2.5 by 1 of type 1. A type
        // outside 0 to 10 returns {0, 0}.
        switch (this.type) {
            case 0:
            case 2:
            case 5:
            case 6:
            case 10:
                sizeUnits[0] = 2;
                sizeUnits[1] = 2;
                break;
            case 1:
                sizeUnits[0] = 2.5f;
                sizeUnits[1] = 1;
                break;
            case 3:
            case 4:
            case 7:
            case 8:
            case 9:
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
        // Fixed for the class, matching the four entries in every place.
        return 4;
    }
}
