/*
 * Generates the next card to deal and checks whether cards can be combined into a larger one. It
 * uses difficulty values that loadPackData copies into static fields, so loadPackData must run
 * before getNextCard. getNextCard sometimes asks getHelperCard for a card built from the fields of
 * stacked cards' possible placements; otherwise getRandomCard picks one at random by piece count.
 * makeCombination searches groups of three, then four, cards for one whose smaller cards can be
 * laid out to fill the largest card's occupied fields, handing the layout search to
 * getGoodCombination. That search keeps its candidate placements and target fields in static
 * fields shared by getFirstValidCombination and isCombinationValid, so those calls must not
 * interleave.
 */
package hu.miridex.triangles.game.logic;

import android.util.Log;

import hu.miridex.triangles.data.triangles.FivePieceItem;
import hu.miridex.triangles.data.triangles.FourPieceItem;
import hu.miridex.triangles.data.triangles.OnePieceItem;
import hu.miridex.triangles.data.triangles.ThreePieceItem;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.data.triangles.TwoPieceItem;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Random;
import java.util.Set;

public abstract class GameUtil {
    /**
     * Set per difficulty by loadPackData to 40, 30 or 25, and stays 0 until that runs.
     */
    public static int PACK_SIZE;

    /**
     * Cumulative percentage thresholds compared against random.nextInt(100) in getRandomCard,
     * where values at or above FOUR_PIECE_BOUNDARY give five pieces. With EASY, 0-19 yields one
     * piece, 20-41 two, 42-64 three, 65-81 four and 82-99 five.
     */
    private static int ONE_PIECE_BOUNDARY;
    private static int TWO_PIECE_BOUNDARY;
    private static int THREE_PIECE_BOUNDARY;
    private static int FOUR_PIECE_BOUNDARY;

    /**
     * Same kind of thresholds, used in place of the ones above when getRandomCard runs for a
     * column session.
     */
    private static int ONE_PIECE_BOUNDARY_COLUMN;
    private static int TWO_PIECE_BOUNDARY_COLUMN;
    private static int THREE_PIECE_BOUNDARY_COLUMN;
    private static int FOUR_PIECE_BOUNDARY_COLUMN;

    /**
     * Divisor for the odds of trying a helper card in getNextCard; a higher value makes help
     * rarer, and it is doubled when more than five cards are stacked.
     */
    private static int HELP_CHANCE;

    /**
     * Copies the current difficulty's table into the static fields. A difficulty outside the three
     * cases leaves them unchanged, and they are all zero before the first call, in which case
     * every random card is five pieces.
     */
    public static void loadPackData() {
        switch (GameSettings.difficulty) {
            case EASY:
                PACK_SIZE = 40;

                ONE_PIECE_BOUNDARY = 20;
                TWO_PIECE_BOUNDARY = 42;
                THREE_PIECE_BOUNDARY = 65;
                FOUR_PIECE_BOUNDARY = 82;

                ONE_PIECE_BOUNDARY_COLUMN = 22;
                TWO_PIECE_BOUNDARY_COLUMN = 45;
                THREE_PIECE_BOUNDARY_COLUMN = 68;
                FOUR_PIECE_BOUNDARY_COLUMN = 85;

                HELP_CHANCE = 2;

                break;
            case MEDIUM:
                PACK_SIZE = 30;

                ONE_PIECE_BOUNDARY = 18;
                TWO_PIECE_BOUNDARY = 36;
                THREE_PIECE_BOUNDARY = 56;
                FOUR_PIECE_BOUNDARY = 78;

                ONE_PIECE_BOUNDARY_COLUMN = 20;
                TWO_PIECE_BOUNDARY_COLUMN = 38;
                THREE_PIECE_BOUNDARY_COLUMN = 60;
                FOUR_PIECE_BOUNDARY_COLUMN = 80;

                HELP_CHANCE = 3;

                break;
            case HARD:
                PACK_SIZE = 25;

                ONE_PIECE_BOUNDARY = 12;
                TWO_PIECE_BOUNDARY = 25;
                THREE_PIECE_BOUNDARY = 50;
                FOUR_PIECE_BOUNDARY = 74;

                ONE_PIECE_BOUNDARY_COLUMN = 13;
                TWO_PIECE_BOUNDARY_COLUMN = 25;
                THREE_PIECE_BOUNDARY_COLUMN = 55;
                FOUR_PIECE_BOUNDARY_COLUMN = 78;

                HELP_CHANCE = 4;

                break;
        }
    }

    /**
     * Returns a helper card derived from stackedItems when the odds allow it and one is found,
     * otherwise a random card. A null stackedItems skips both help and type tracking.
     */
    public static TriangleItem getNextCard(ArrayList<TriangleItem> stackedItems, boolean columnSession) {
        Random random = new Random();

        // chance becomes the helper divisor: fewer than three stacked gives 0 (help is always
        // tried when there are at least two), three to five gives HELP_CHANCE, more than five
        // gives twice that. E.g. MEDIUM with four stacked: nextInt(3) is 0 one time in three; with
        // seven stacked, one time in six.
        int chance = stackedItems == null ? 0 : stackedItems.size();
        if (stackedItems != null) {
            if (chance > 5) {
                chance = HELP_CHANCE * 2;
            } else if (chance >= 3) {
                chance = HELP_CHANCE;
            } else {
                chance = 0;
            }
        }

        // chance == 0 is tested first so nextInt never receives zero, which would throw.
        if (stackedItems != null && stackedItems.size() >= 2 && (chance == 0 || random.nextInt(chance) <= 0)) {
            // EASY always tries the subset-difference combo before the union combo, MEDIUM does so
            // half the time, HARD never does.
            boolean smallSetsFirst = GameSettings.difficulty == Difficulty.EASY || (GameSettings.difficulty == Difficulty.MEDIUM && random.nextBoolean());
            TriangleItem helperCard = getHelperCard(smallSetsFirst, stackedItems, random);
            if (helperCard != null) {
                return helperCard;
            }
        }

        return getRandomCard(stackedItems, random, columnSession);
    }

    /**
     * Tries to derive a card from placements of stacked cards: a three-card union (only when
     * tryThreeCardsFirst) and each adjacent pair in shuffled order, testing every placement of one
     * card against every placement of the other. Returns null if nothing fits.
     */
    private static TriangleItem getHelperCard(boolean smallSetsFirst, ArrayList<TriangleItem> stackedItems, Random random) {
        // The three-card search happens in about one draw in three, and only with more than two
        // cards. It runs before the pair search unless small sets come first, in which case it
        // runs after it.
        boolean tryThreeCardsFirst = (stackedItems.size() > 2 && random.nextInt(3) == 0);

        // Shuffles the caller's list in place, so the adjacent pairs and the first three cards
        // vary between calls.
        Collections.shuffle(stackedItems);
        // elementSet and secondElementSet are reused across attempts; each try method clears them
        // when it reaches its final return null.
        Set<Integer> elementSet = new HashSet<>();
        TriangleItem combinedCard;

        if (tryThreeCardsFirst && !smallSetsFirst) {
            combinedCard = tryThreeCardsCombo(elementSet, stackedItems, random);
            if (combinedCard != null) {
                return combinedCard;
            }
        }

        // Pairs are neighbours in the shuffled list, so n cards give n - 1 pairs and not every
        // pair of cards is tested.
        int cardPairCount = stackedItems.size() - 1;
        Set<Integer> secondElementSet = new HashSet<>();

        for (int i = 0; i < cardPairCount; i++) {
            TriangleItem cardA = stackedItems.get(i);
            TriangleItem cardB = stackedItems.get(i + 1);

            // j and k walk every pairing of card A's placement arrays with card B's.
            List<Integer[]> possibleA = Arrays.asList(cardA.getPossiblePlaces());
            List<Integer[]> possibleB = Arrays.asList(cardB.getPossiblePlaces());

            int asize = possibleA.size();
            int bsize = possibleB.size();

            for (int j = 0; j < asize; j++) {
                for (int k = 0; k < bsize; k++) {
                    Integer[] possibleAInstance = possibleA.get(j);
                    Integer[] possibleBInstance = possibleB.get(k);

                    // Only pairs of different lengths where one side has three or more fields go
                    // to trySmallerSetCombo; smallSetsFirst only changes the order of the two
                    // tries.
                    if (smallSetsFirst) {
                        if (possibleAInstance.length != possibleBInstance.length && (possibleAInstance.length >= 3 || possibleBInstance.length >= 3)) {
                            combinedCard = trySmallerSetCombo(elementSet, secondElementSet, random, possibleAInstance, possibleBInstance);
                            if (combinedCard != null) {
                                return combinedCard;
                            }
                        }

                        combinedCard = trySimpleSetCombo(elementSet, random, possibleAInstance, possibleBInstance);
                        if (combinedCard != null) {
                            return combinedCard;
                        }
                    } else {
                        combinedCard = trySimpleSetCombo(elementSet, random, possibleAInstance, possibleBInstance);
                        if (combinedCard != null) {
                            return combinedCard;
                        }

                        if (possibleAInstance.length != possibleBInstance.length && (possibleAInstance.length >= 3 || possibleBInstance.length >= 3)) {
                            combinedCard = trySmallerSetCombo(elementSet, secondElementSet, random, possibleAInstance, possibleBInstance);
                            if (combinedCard != null) {
                                return combinedCard;
                            }
                        }
                    }
                }
            }
        }

        // Let's try it again, three cards this time
        if (tryThreeCardsFirst && smallSetsFirst) {
            return tryThreeCardsCombo(elementSet, stackedItems, random);
        }

        return null;
    }

    /**
     * Joins two placements and asks for a 3- to 5-piece card over the union, but only when the
     * union is larger than each placement, so neither contains the other. E.g. {1,2} and {2,3}
     * give {1,2,3}, size 3, so a three-piece item is requested for those fields; {1,2} and {1}
     * give size 2 and are rejected.
     */
    private static TriangleItem trySimpleSetCombo(Set<Integer> elementSet, Random random, Integer[] possibleAInstance, Integer[] possibleBInstance) {
        elementSet.addAll(Arrays.asList(possibleAInstance));
        elementSet.addAll(Arrays.asList(possibleBInstance));

        if (elementSet.size() != possibleAInstance.length && elementSet.size() != possibleBInstance.length && elementSet.size() <= 5 && elementSet.size() >= 3) {
            TriangleItem combinedCard = getItemForNumberSet(random, elementSet);
            if (combinedCard != null) {
                return combinedCard;
            }
        }

        // Reached when the union doesn't qualify or no item was created; clearing keeps the shared
        // set empty for the next pair.
        elementSet.clear();

        return null;
    }

    /**
     * When the longer placement contains every field of the shorter one, creates a card sized to
     * the fields left after removing the shorter. E.g. {4,5,6} and {5} leave {4,6}, giving a
     * two-piece item. A one-field remainder yields a plain random one-piece item, whichever field
     * it is.
     */
    private static TriangleItem trySmallerSetCombo(Set<Integer> elementSet, Set<Integer> secondElementSet, Random random, Integer[] possibleAInstance, Integer[] possibleBInstance) {
        elementSet.addAll(Arrays.asList(possibleAInstance));
        secondElementSet.addAll(Arrays.asList(possibleBInstance));

        Set<Integer> cleanedElements = null;

        // Equal lengths would fall to the else branch; the callers only pass differing lengths.
        if (possibleAInstance.length > possibleBInstance.length) {
            if (elementSet.containsAll(secondElementSet)) {
                elementSet.removeAll(secondElementSet);
                cleanedElements = elementSet;
            }
        } else if (secondElementSet.containsAll(elementSet)) {
            secondElementSet.removeAll(elementSet);
            cleanedElements = secondElementSet;
        }

        // Remainder sizes outside 1 to 4 get no card and fall through to the clearing.
        if (cleanedElements != null) {
            int csize = cleanedElements.size();
            if (csize == 1) {
                return new OnePieceItem(random);
            } else if (csize == 2) {
                return TwoPieceItem.createRandomCompatibleItem(random, cleanedElements);
            } else if (csize == 3) {
                return ThreePieceItem.createRandomCompatibleItem(random, cleanedElements);
            } else if (csize == 4) {
                return FourPieceItem.createRandomCompatibleItem(random, cleanedElements);
            }
        }

        // Clears both shared sets so the next pair in getHelperCard starts from empty.
        elementSet.clear();
        secondElementSet.clear();

        return null;
    }

    /**
     * Needs at least three cards in the list, which getHelperCard guarantees. It tries every
     * placement triple of the first three cards and requests a card over their union when the
     * union has 3 to 5 fields and is larger than each placement.
     */
    private static TriangleItem tryThreeCardsCombo(Set<Integer> elementSet, ArrayList<TriangleItem> stackedItems, Random random) {
        TriangleItem cardA = stackedItems.get(0);
        TriangleItem cardB = stackedItems.get(1);
        TriangleItem cardC = stackedItems.get(2);

        List<Integer[]> possibleA = Arrays.asList(cardA.getPossiblePlaces());
        List<Integer[]> possibleB = Arrays.asList(cardB.getPossiblePlaces());
        List<Integer[]> possibleC = Arrays.asList(cardC.getPossiblePlaces());

        int asize = possibleA.size();
        int bsize = possibleB.size();
        int csize = possibleC.size();

        for (int j = 0; j < asize; j++) {
            for (int k = 0; k < bsize; k++) {
                for (int l = 0; l < csize; l++) {
                    Integer[] possibleAInstance = possibleA.get(j);
                    Integer[] possibleBInstance = possibleB.get(k);
                    Integer[] possibleCInstance = possibleC.get(l);

                    elementSet.addAll(Arrays.asList(possibleAInstance));
                    elementSet.addAll(Arrays.asList(possibleBInstance));
                    elementSet.addAll(Arrays.asList(possibleCInstance));

                    if (elementSet.size() != possibleAInstance.length && elementSet.size() != possibleBInstance.length && elementSet.size() != possibleCInstance.length && elementSet.size() <= 5 && elementSet.size() >= 3) {
                        TriangleItem combinedCard = getItemForNumberSet(random, elementSet);
                        if (combinedCard != null) {
                            return combinedCard;
                        }
                    }

                    // Cleared for each triple because the union is rebuilt from scratch.
                    elementSet.clear();
                }
            }
        }

        return null;
    }

    /**
     * Maps a 3-, 4- or 5-field set to a factory of that size; other sizes give null, and a null
     * from the factory is passed straight back.
     */
    private static TriangleItem getItemForNumberSet(Random random, Set<Integer> elementSet) {
        if (elementSet.size() == 3) {
            return ThreePieceItem.createRandomCompatibleItem(random, elementSet);
        } else if (elementSet.size() == 4) {
            return FourPieceItem.createRandomCompatibleItem(random, elementSet);
        } else if (elementSet.size() == 5) {
            return FivePieceItem.createRandomCompatibleItem(random, elementSet);
        }
        return null;
    }

    /**
     * Draws nextInt(100) and picks the piece count from the first cumulative threshold the draw
     * falls below, using the column thresholds in a column session. For two to five pieces, the
     * types of stacked cards with that same piece count are passed to the constructor.
     */
    private static TriangleItem getRandomCard(ArrayList<TriangleItem> stackedItems, Random random, boolean columnSession) {
        ArrayList<Integer> existingTypes = new ArrayList<>();

        // E.g. HARD outside a column session with a draw of 30: it is not below 12 or 25 but is
        // below 50, so a three-piece item.
        int chance = random.nextInt(100);
        if (chance < (columnSession ? ONE_PIECE_BOUNDARY_COLUMN : ONE_PIECE_BOUNDARY)) {
            return new OnePieceItem(random);
        } else if (chance < (columnSession ? TWO_PIECE_BOUNDARY_COLUMN : TWO_PIECE_BOUNDARY)) {
            if (stackedItems != null) {
                for (TriangleItem item : stackedItems) {
                    if (item.getPieceCount() == 2) {
                        existingTypes.add(item.getType());
                    }
                }
            }

            return new TwoPieceItem(random, existingTypes);
        } else if (chance < (columnSession ? THREE_PIECE_BOUNDARY_COLUMN : THREE_PIECE_BOUNDARY)) {
            if (stackedItems != null) {
                for (TriangleItem item : stackedItems) {
                    if (item.getPieceCount() == 3) {
                        existingTypes.add(item.getType());
                    }
                }
            }

            return new ThreePieceItem(random, existingTypes);
        } else if (chance < (columnSession ? FOUR_PIECE_BOUNDARY_COLUMN : FOUR_PIECE_BOUNDARY)) {
            if (stackedItems != null) {
                for (TriangleItem item : stackedItems) {
                    if (item.getPieceCount() == 4) {
                        existingTypes.add(item.getType());
                    }
                }
            }

            return new FourPieceItem(random, existingTypes);
        } else {
            if (stackedItems != null) {
                for (TriangleItem item : stackedItems) {
                    if (item.getPieceCount() == 5) {
                        existingTypes.add(item.getType());
                    }
                }
            }

            return new FivePieceItem(random, existingTypes);
        }
    }

    /**
     * Looks for three distinct cards, then four, where the card with the most pieces is the target
     * and the rest must fill its occupied fields. It returns the first candidate that passes
     * getGoodCombination, or null. The cost grows with the fourth power of the list size.
     */
    public static Combination makeCombination(ArrayList<TriangleItem> items) {
        int size = items.size();
        // One pack list is reused for every candidate, so it is cleared after each failed check
        // before the next branch fills it.
        ArrayList<TriangleItem> pack = new ArrayList<>();

        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                for (int k = 0; k < size; k++) {
                    if (i != j && j != k && i != k) {
                        TriangleItem cardA = items.get(i);
                        TriangleItem cardB = items.get(j);
                        TriangleItem cardC = items.get(k);

                        int pa = cardA.getPieceCount();
                        int pb = cardB.getPieceCount();
                        int pc = cardC.getPieceCount();

                        // On ties every card holding the maximum is tried as the target; e.g.
                        // piece counts 3, 3, 1 test both threes.
                        if (pa >= pb && pa >= pc) {
                            pack.add(cardB);
                            pack.add(cardC);

                            Combination combination = new Combination(pack, cardA);
                            Combination goodCombination = getGoodCombination(combination);
                            if (goodCombination != null) {
                                return combination;
                            }

                            pack.clear();
                        }
                        if (pb >= pa && pb >= pc) {
                            pack.add(cardA);
                            pack.add(cardC);

                            Combination combination = new Combination(pack, cardB);
                            Combination goodCombination = getGoodCombination(combination);
                            if (goodCombination != null) {
                                return combination;
                            }

                            pack.clear();
                        }
                        if (pc >= pa && pc >= pb) {
                            pack.add(cardA);
                            pack.add(cardB);

                            Combination combination = new Combination(pack, cardC);
                            Combination goodCombination = getGoodCombination(combination);
                            if (goodCombination != null) {
                                return combination;
                            }

                            pack.clear();
                        }
                    }
                }
            }
        }

        // Four-card groups are searched only after every three-card group has failed; the index
        // permutations revisit the same group in other orders.
        for (int i = 0; i < size; i++) {
            for (int j = 0; j < size; j++) {
                for (int k = 0; k < size; k++) {
                    for (int l = 0; l < size; l++) {
                        if (i != j && i != k && i != l && j != l && j != k && k != l) {
                            TriangleItem cardA = items.get(i);
                            TriangleItem cardB = items.get(j);
                            TriangleItem cardC = items.get(k);
                            TriangleItem cardD = items.get(l);

                            int pa = cardA.getPieceCount();
                            int pb = cardB.getPieceCount();
                            int pc = cardC.getPieceCount();
                            int pd = cardD.getPieceCount();

                            if (pa >= pb && pa >= pc && pa >= pd) {
                                pack.add(cardB);
                                pack.add(cardC);
                                pack.add(cardD);

                                Combination combination = new Combination(pack, cardA);
                                Combination goodCombination = getGoodCombination(combination);
                                if (goodCombination != null) {
                                    return combination;
                                }

                                pack.clear();
                            }

                            if (pb >= pa && pb >= pc && pb >= pd) {
                                pack.add(cardA);
                                pack.add(cardC);
                                pack.add(cardD);

                                Combination combination = new Combination(pack, cardB);
                                Combination goodCombination = getGoodCombination(combination);
                                if (goodCombination != null) {
                                    return combination;
                                }

                                pack.clear();
                            }

                            if (pc >= pb && pc >= pa && pc >= pd) {
                                pack.add(cardB);
                                pack.add(cardA);
                                pack.add(cardD);

                                Combination combination = new Combination(pack, cardC);
                                Combination goodCombination = getGoodCombination(combination);
                                if (goodCombination != null) {
                                    return combination;
                                }

                                pack.clear();
                            }

                            if (pd >= pb && pd >= pc && pd >= pa) {
                                pack.add(cardB);
                                pack.add(cardC);
                                pack.add(cardA);

                                Combination combination = new Combination(pack, cardD);
                                Combination goodCombination = getGoodCombination(combination);
                                if (goodCombination != null) {
                                    return combination;
                                }

                                pack.clear();
                            }
                        }
                    }
                }
            }
        }

        return null;
    }

    /**
     * Keeps, for each element card, the placements whose fields all lie inside the result card's
     * occupied fields. It then searches for one placement per element whose union equals those
     * fields exactly. Returns null if any element has no such placement or no layout fits;
     * otherwise new items with the same piece counts at the chosen fields, paired with the
     * original result.
     */
    public static Combination getGoodCombination(Combination combination) {
        Integer[] fields = combination.result.getOccupiedFields();
        // Written to static fields read by getFirstValidCombination and isCombinationValid, so
        // each call overwrites the previous state.
        resultSet = new HashSet<>(Arrays.asList(fields));

        possibleElements = new ArrayList<>();

        for (TriangleItem element : combination.elements) {
            ArrayList<Set<Integer>> possibles = new ArrayList<>();
            Integer[][] possiblePlaces = element.getPossiblePlaces();
            for (Integer[] pp : possiblePlaces) {
                Set<Integer> intSet = new HashSet<>(Arrays.asList(pp));
                if (resultSet.containsAll(intSet)) {
                    possibles.add(intSet);
                }
            }
            if (possibles.isEmpty()) {
                return null;
            } else {
                possibleElements.add(possibles);
            }
        }

        // The search starts with every element at its first allowed placement.
        int[] indeces = new int[possibleElements.size()];
        Arrays.fill(indeces, 0);
        ResultCombination validElements = getFirstValidCombination(indeces, 0);

        if (validElements == null) {
            return null;
        }

        // validElements.elements follows the order of combination.elements, so index i pairs each
        // element with its chosen placement.
        ArrayList<TriangleItem> finalElements = new ArrayList<>();
        for (int i = 0; i < combination.elements.size(); i++) {
            TriangleItem originalElem = combination.elements.get(i);
            Set<Integer> rcElement = validElements.elements.get(i);
            final int pieceCount = originalElem.getPieceCount();
            TriangleItem item;
            // Piece counts outside 1 to 5 add a null item to the list.
            switch (pieceCount) {
                case 1:
                    item = new OnePieceItem(rcElement);
                    break;
                case 2:
                    item = new TwoPieceItem(rcElement);
                    break;
                case 3:
                    item = new ThreePieceItem(rcElement);
                    break;
                case 4:
                    item = new FourPieceItem(rcElement);
                    break;
                case 5:
                    item = new FivePieceItem(rcElement);
                    break;
                default:
                    item = null;
            }
            finalElements.add(item);
        }

        return new Combination(finalElements, combination.result);
    }

    /**
     * Per-element lists of allowed placement sets, filled by getGoodCombination before the search.
     */
    private static ArrayList<ArrayList<Set<Integer>>> possibleElements;
    /**
     * Target field set of the current getGoodCombination call.
     */
    private static Set<Integer> resultSet;

    /**
     * Depth-first search over index vectors, where row is the element whose placement is varied.
     * At the last row it tests the current choice; otherwise it recurses to the next row. On
     * failure it moves this row to its next placement and retries, returning null once the row is
     * exhausted. Copies are passed down, so deeper rows restart at zero. E.g. two elements with 2
     * and 3 options try (0,0),(0,1),(0,2),(1,0),(1,1),(1,2).
     */
    private static ResultCombination getFirstValidCombination(int[] indeces, int row) {
        // With no elements, no combination is returned.
        if (indeces.length == 0) {
            return null;
        }

        ResultCombination combination = null;
        if (row == indeces.length - 1) {
            ArrayList<Set<Integer>> checked = new ArrayList<>();
            for (int i = 0; i < indeces.length; i++) {
                checked.add(possibleElements.get(i).get(indeces[i]));
            }
            if (isCombinationValid(checked)) {
                combination = new ResultCombination(checked, resultSet);
            }
        } else {
            combination = getFirstValidCombination(Arrays.copyOf(indeces, indeces.length), row + 1);
        }

        if (combination == null) {
            // Each retry recurses instead of looping, so stack depth grows with the number of
            // placements tried in a row.
            if (indeces[row] < possibleElements.get(row).size() - 1) {
                indeces[row]++;
                return getFirstValidCombination(Arrays.copyOf(indeces, indeces.length), row);
            }
            return null;
        }

        return combination;
    }

    /**
     * Builds a debug line listing each checked set, separated by " + ", then " = " and the target
     * fields, and logs it under the DEBUG tag.
     */
    private static void logCheck(ArrayList<Set<Integer>> checked) {
        StringBuilder builder = new StringBuilder("Checking ");
        for (Set<Integer> ints : checked) {
            for (Integer i : ints) {
                builder.append(i);
                builder.append(",");
            }
            builder.append(" + ");
        }
        builder.append(" = ");
        for (Integer i : resultSet) {
            builder.append(i);
            builder.append(",");
        }

        Log.d("DEBUG", builder.toString());
    }

    /**
     * Valid when the union of the chosen placements equals the target set exactly; overlapping
     * placements pass as long as the union matches.
     */
    private static boolean isCombinationValid(ArrayList<Set<Integer>> checked) {
        Set<Integer> pileIntSet = new HashSet<>();
        for (Set<Integer> space : checked) {
            pileIntSet.addAll(space);
        }
        return pileIntSet.containsAll(resultSet) && resultSet.containsAll(pileIntSet);
    }
}
