/*
 * Holds the state of one game: three shown cards, the top card of each of five columns with a
 * count of cards still in each column, a count of cards left in the pack, and the points, combo
 * and switch tallies. New cards come from GameUtil.getNextCard, and getNextCardNoRepeat redraws
 * once when a drawn card matches a visible one by piece count and type. A move goes through
 * onChosen, which empties the chosen slots and scores them; replaceRemovedShownCards and
 * replaceRemovedColumnCards then refill the gaps, while addThreeCards deals a new shown row from
 * the pack. The game is won once every column count reaches zero.
 */
package hu.miridex.triangles.game.logic;

import hu.miridex.triangles.data.triangles.TriangleItem;

import java.util.ArrayList;

public class SingleGame
{

    public TriangleItem[] shownThreeCards = new TriangleItem[3];
    private int remainingCardCount;
    /**
     * Only the top card of each column is held; how many cards the column still has lives in
     * columnCardCount at the same index.
     */
    public TriangleItem[] columnCards = new TriangleItem[5];
    /**
     * Column i starts with i + 1 cards, 15 in all.
     */
    public int[] columnCardCount = new int[]{1, 2, 3, 4, 5};

    /**
     * Position in this array matches the column index 0 to 4 that removeCardForType maps each
     * constant to.
     */
    public static ChosenType[] COLUMN_TYPES = new ChosenType[]{ChosenType.FIRST_COLUMN, ChosenType.SECOND_COLUMN,
            ChosenType.THIRD_COLUMN, ChosenType.FOURTH_COLUMN, ChosenType.FIFTH_COLUMN
    };

    int comboCount = 0;
    int points = 0;
    int switchCount = 0;

    public SingleGame()
    {
        // 18 is the 15 cards of the starting column counts plus the 3 shown cards.
        remainingCardCount = GameUtil.PACK_SIZE - 18;
        // Shown cards are drawn before columns, so their repeat check sees only earlier shown
        // cards, while each column draw is checked against all shown cards and earlier columns.
        loadShownCards();
        loadColumnCards();
    }


    /**
     * Takes the arrays from data by reference rather than copying them.
     */
    public SingleGame(SavedGame.Data data)
    {
        shownThreeCards = data.shownThreeCards;
        remainingCardCount = data.remainingCardCount;
        columnCards = data.columnCards;
        columnCardCount = data.columnCardCount;
        comboCount = data.comboCount;
        points = data.points;
        switchCount = data.switchCount;
    }

    /**
     * Pack cards plus occupied shown slots; for example 2 in the pack and shown slots {card, null,
     * card} give 4.
     */
    public int getRemainingCardsAtGameEndCount()
    {
        int count = remainingCardCount;
        for (TriangleItem item : shownThreeCards)
        {
            if (item != null)
            {
                count++;
            }
        }
        return count;

    }

    public int getFullColumnCardCount()
    {
        int count = 0;
        for (int i : columnCardCount)
        {
            count += i;
        }
        return count;
    }

    public void incrementPointsWithRemainingCards()
    {
        int remaining = getRemainingCardsAtGameEndCount();
        // Each card left over is worth 1000, so 4 remaining cards add 4000.
        points += remaining * 1000;
    }

    /**
     * Raises the pack count so the next refill can fill every shown slot: with 1 shown card and 0
     * in the pack, the pack becomes 2; a pack already larger is left alone.
     */
    public void addBonus()
    {
        int shownCards = 0;
        for (TriangleItem item : shownThreeCards)
        {
            if (item != null)
            {
                shownCards++;
            }
        }
        remainingCardCount = Math.max(remainingCardCount, 3 - shownCards);
    }

    /**
     * Moves the top card of column from onto column to, which is then counted as holding exactly
     * that one card whatever its count was before.
     */
    public void onColumnCardReplaced(int from, int to)
    {
        columnCards[to] = columnCards[from];
        columnCardCount[from]--;
        columnCardCount[to] = 1;
        if (columnCardCount[from] > 0)
        {
            // The source column still has cards, so a new top is drawn, avoiding matches with the
            // visible cards.
            columnCards[from] = getNextCardNoRepeat(getAllVisibleCards(), true);
        } else
        {
            columnCards[from] = null;
        }
    }

    private void loadShownCards()
    {
        for (int i = 0; i < shownThreeCards.length; i++)
        {
            shownThreeCards[i] = getNextCardNoRepeat(null, false);
        }
    }

    private void loadColumnCards()
    {
        for (int i = 0; i < columnCards.length; i++)
        {
            columnCards[i] = getNextCardNoRepeat(null, true);
        }
    }

    public int getCardsCountInPack()
    {
        return remainingCardCount;
    }

    public void incrementSwitchCount()
    {
        switchCount++;
    }

    public int getSwitchCount()
    {
        return switchCount;
    }

    public int getComboCount()
    {
        return comboCount;
    }

    public int getPoints()
    {
        return points;
    }

    public int getCardCountInColumn(int column)
    {
        return columnCardCount[column];
    }

    public boolean hasWon()
    {
        boolean won = true;

        for (int i : columnCardCount)
        {
            if (i > 0)
            {
                won = false;
                break;
            }
        }
        return won;
    }

    public boolean hasMoreCards()
    {
        return remainingCardCount > 0;
    }

    public TriangleItem getFirstItemOfColumn(int column)
    {
        return columnCards[column];
    }


    /**
     * Deals a new shown row from the pack: slot 0 is always replaced, and slots 1 and 2 only while
     * the pack still has cards. With 2 left, slots 0 and 1 get new cards, the count drops to 0,
     * and slot 2 keeps its old card.
     */
    public void addThreeCards()
    {
        TriangleItem item = shownThreeCards[0];
        shownThreeCards[0] = GameUtil.getNextCard(getColumnCards(), false);
        // Redraws once when the new card is identical (pieces, index and type) to the card it
        // replaced in this slot.
        if (item != null && piecesAreEqual(item, shownThreeCards[0]))
        {
            shownThreeCards[0] = GameUtil.getNextCard(getColumnCards(), false);
        }
        remainingCardCount--;
        if (remainingCardCount > 0)
        {
            item = shownThreeCards[1];
            // The list passed on holds the column cards plus the shown cards already dealt in
            // slots before this one.
            shownThreeCards[1] = GameUtil.getNextCard(getColumnCardsWithShownCards(1), false);
            if (item != null && piecesAreEqual(item, shownThreeCards[1]))
            {
                shownThreeCards[1] = GameUtil.getNextCard(getColumnCardsWithShownCards(1), false);
            }
            remainingCardCount--;
        }
        if (remainingCardCount > 0)
        {
            item = shownThreeCards[2];
            shownThreeCards[2] = GameUtil.getNextCard(getColumnCardsWithShownCards(2), false);
            if (item != null && piecesAreEqual(item, shownThreeCards[2]))
            {
                shownThreeCards[2] = GameUtil.getNextCard(getColumnCardsWithShownCards(2), false);
            }
            remainingCardCount--;
        }
    }

    /**
     * Draws one card, passing customCards and includeOnePieces straight to GameUtil.getNextCard,
     * then compares it with every visible card by piece count and type.
     */
    private TriangleItem getNextCardNoRepeat(ArrayList<TriangleItem> customCards, boolean includeOnePieces)
    {
        TriangleItem item = GameUtil.getNextCard(customCards, includeOnePieces);
        for (TriangleItem visible : getAllVisibleCards())
        {
            if (piecesEqualType(visible, item))
            {
                // Only one redraw is made; the second card is not compared again.
                item = GameUtil.getNextCard(customCards, includeOnePieces);
                break;
            }
        }
        return item;
    }

    /**
     * Fills empty shown slots in order while the pack lasts; with 1 card left and slots 0 and 2
     * empty, only slot 0 is filled and slot 2 stays null.
     */
    public void replaceRemovedShownCards()
    {
        if (shownThreeCards[0] == null && remainingCardCount > 0)
        {
            shownThreeCards[0] = getNextCardNoRepeat(getAllVisibleCards(), false);
            remainingCardCount--;
        }
        if (shownThreeCards[1] == null && remainingCardCount > 0)
        {
            shownThreeCards[1] = getNextCardNoRepeat(getAllVisibleCards(), false);
            remainingCardCount--;
        }
        if (shownThreeCards[2] == null && remainingCardCount > 0)
        {
            shownThreeCards[2] = getNextCardNoRepeat(getAllVisibleCards(), false);
            remainingCardCount--;
        }
    }

    /**
     * Column cards come out of each column's own count, so the pack count is not reduced here; a
     * column whose count has reached zero stays empty.
     */
    public void replaceRemovedColumnCards()
    {
        for (int i = 0; i < columnCards.length; i++)
        {
            if (columnCardCount[i] > 0 && columnCards[i] == null)
            {
                columnCards[i] = getNextCardNoRepeat(getColumnCards(), true);
            }
        }
    }

    /**
     * Empties each chosen slot and scores the product of their piece counts times 1000, so cards
     * with 2, 3 and 1 pieces give 6000. With no arguments the product stays 1 and 1000 is added.
     * The caller refills the emptied slots afterwards.
     */
    public int onChosen(ChosenType... chosen)
    {
        ArrayList<TriangleItem> choices = new ArrayList<>();
        for (ChosenType chosenType : chosen)
        {
            choices.add(removeCardForType(chosenType));
        }
        int product = 1;
        for (TriangleItem choice : choices)
        {
            product = product * choice.getPieceCount();
        }
        int addPoints = product * 1000;
        points += addPoints;
        comboCount++;
        return addPoints;
    }

    private TriangleItem removeCardForType(ChosenType chosenType)
    {
        switch (chosenType)
        {
            case FIRST_SHOWN_CARD:
                return getAndRemoveShownCard(0);
            case SECOND_SHOWN_CARD:
                return getAndRemoveShownCard(1);
            case THIRD_SHOWN_CARD:
                return getAndRemoveShownCard(2);
            case FIRST_COLUMN:
                return getAndRemoveColumnCard(0);
            case SECOND_COLUMN:
                return getAndRemoveColumnCard(1);
            case THIRD_COLUMN:
                return getAndRemoveColumnCard(2);
            case FOURTH_COLUMN:
                return getAndRemoveColumnCard(3);
            case FIFTH_COLUMN:
                return getAndRemoveColumnCard(4);
        }
        // Every constant is handled above, so this is reached only if new constants are added to
        // ChosenType without a case here.
        return null;
    }

    private TriangleItem getAndRemoveShownCard(int position)
    {

        TriangleItem item = shownThreeCards[position];
        shownThreeCards[position] = null;
        return item;
    }


    /**
     * Decrements the column's count with the removal; replaceRemovedColumnCards later draws a new
     * top while the count is still above zero.
     */
    private TriangleItem getAndRemoveColumnCard(int column)
    {
        TriangleItem item = columnCards[column];
        columnCardCount[column]--;
        columnCards[column] = null;
        return item;
    }

    private ArrayList<TriangleItem> getColumnCards()
    {
        ArrayList<TriangleItem> items = new ArrayList<>();
        for (TriangleItem item : columnCards)
        {

            if (item != null)
            {
                items.add(item);
            }
        }
        return items;
    }


    /**
     * Includes only the shown slots below count, the ones already dealt earlier in addThreeCards.
     */
    private ArrayList<TriangleItem> getColumnCardsWithShownCards(int count)
    {
        ArrayList<TriangleItem> items = getColumnCards();
        for (int i = 0; i < count; i++)
        {
            if (shownThreeCards[i] != null)
            {
                items.add(shownThreeCards[i]);
            }
        }
        return items;

    }


    /**
     * Column tops first, then occupied shown slots; empty slots are skipped.
     */
    private ArrayList<TriangleItem> getAllVisibleCards()
    {
        ArrayList<TriangleItem> items = getColumnCards();
        for (TriangleItem item : shownThreeCards)
        {
            if (item != null)
            {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * Cards still in play: every card counted in the columns plus occupied shown slots.
     */
    public int getGameCardCount()
    {
        int count = getFullColumnCardCount();
        for (TriangleItem item : shownThreeCards)
        {
            if (item != null)
            {
                count += 1;
            }
        }
        return count;
    }


    /**
     * True when fewer than 3 cards would remain after the next draw of three; for example 4 in
     * play plus 1 in the pack gives 5 - 3 = 2, so true.
     */
    public boolean canGetBonusNextRound()
    {
        int count = getGameCardCount();
        count += getCardsCountInPack();
        //cards left after the next three are drawn
        count -= 3;
        return count < 3;
    }

    /**
     * One-piece items never count as matching, which lets duplicates of them appear; index is not
     * compared here.
     */
    private boolean piecesEqualType(TriangleItem one, TriangleItem two)
    {
        return one.getPieceCount() != 1
                && one.getPieceCount() == two.getPieceCount()
                && one.getType() == two.getType();
    }

    /**
     * Stricter than piecesEqualType: index must match as well, so only an identical card counts.
     */
    private boolean piecesAreEqual(TriangleItem one, TriangleItem two)
    {
        return one.getPieceCount() != 1
                && one.getPieceCount() == two.getPieceCount()
                && one.getIndex() == two.getIndex()
                && one.getType() == two.getType();
    }


    /**
     * Shown slots 0 to 2 followed by columns 0 to 4; removeCardForType turns each constant into
     * its slot or column.
     */
    public enum ChosenType
    {
        FIRST_SHOWN_CARD, SECOND_SHOWN_CARD, THIRD_SHOWN_CARD, FIRST_COLUMN, SECOND_COLUMN, THIRD_COLUMN, FOURTH_COLUMN, FIFTH_COLUMN
    }
}
