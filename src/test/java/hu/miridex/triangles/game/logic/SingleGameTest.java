/*
 * Builds SingleGame states by hand through SavedGame.Data and checks the counts, points and card
 * moves that follow each call. Before every test the static difficulty is set to EASY and pack
 * data is reloaded, so a test does not depend on what ran before it. Each test fixes its cards,
 * column counts and pack size, then calls onChosen, a replace or switch method, or the bonus, and
 * checks the exact numbers that result.
 */
package hu.miridex.triangles.game.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import hu.miridex.triangles.data.triangles.OnePieceItem;
import hu.miridex.triangles.data.triangles.ThreePieceItem;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.data.triangles.TwoPieceItem;
import hu.miridex.triangles.game.logic.SingleGame.ChosenType;

import org.junit.Before;
import org.junit.Test;

/** The game's counts, scoring and bonus. */
public class SingleGameTest {

    @Before
    public void easyPack() {
        GameSettings.difficulty = Difficulty.EASY;
        GameUtil.loadPackData();
    }

    /**
     * Fills SavedGame.Data directly, so a test gets exactly these cards and counts instead of a
     * random deal: one count per column, and columns holds each column's top card.
     */
    private static SingleGame game(int pack, int[] counts, TriangleItem[] shown, TriangleItem[] columns) {
        SavedGame.Data data = new SavedGame.Data();
        data.remainingCardCount = pack;
        data.columnCardCount = counts;
        data.shownThreeCards = shown;
        data.columnCards = columns;
        return new SingleGame(data);
    }

    @Test
    public void aNewGameDealsEighteenCards() {
        SingleGame game = new SingleGame();
        // A new game is expected to have 22 cards left in the pack, 15 in the columns and 18 in
        // play, which is those 15 plus the three shown places.
        assertEquals(22, game.getCardsCountInPack());
        assertEquals(15, game.getFullColumnCardCount());
        assertEquals(18, game.getGameCardCount());
        for (int i = 0; i < 5; i++) {
            assertNotNull(game.getFirstItemOfColumn(i));
            assertNotNull(game.shownThreeCards[i % 3]);
        }
    }

    @Test
    public void combinationScoresTheProductOfPiecesAndEmptiesItsPlaces() {
        TriangleItem[] shown = {new OnePieceItem(1), new TwoPieceItem(1, 1), new ThreePieceItem(2, 0)};
        SingleGame game = game(10, new int[]{1, 2, 3, 4, 5}, shown,
                new TriangleItem[]{new OnePieceItem(0), new TwoPieceItem(1, 2), new OnePieceItem(3), new OnePieceItem(4), new OnePieceItem(5)});

        // The chosen cards hold 3, 2 and 1 pieces, and the expected 6000 equals 1000 × 3 × 2 × 1.
        assertEquals(6000, game.onChosen(ChosenType.THIRD_SHOWN_CARD, ChosenType.SECOND_SHOWN_CARD, ChosenType.FIRST_COLUMN));
        assertEquals(6000, game.getPoints());
        assertEquals(1, game.getComboCount());
        assertNull(game.shownThreeCards[1]);
        assertNull(game.getFirstItemOfColumn(0));
        // Only the first column's count drops, from 1 to 0, and its top becomes null.
        assertArrayEquals(new int[]{0, 2, 3, 4, 5}, game.columnCardCount);
        assertFalse(game.hasWon());

        // Column 0 has no cards left, so it stays empty, while the two emptied shown places are
        // refilled from the pack: 10 − 2 = 8.
        game.replaceRemovedColumnCards();
        game.replaceRemovedShownCards();
        assertNull(game.getFirstItemOfColumn(0));
        assertNotNull(game.shownThreeCards[1]);
        assertNotNull(game.shownThreeCards[2]);
        assertEquals(8, game.getCardsCountInPack());
    }

    @Test
    public void switchingDrawsUpToThreeCardsFromThePack() {
        SingleGame game = game(2, new int[]{1, 2, 3, 4, 5},
                new TriangleItem[]{new OnePieceItem(1), new TwoPieceItem(1, 1), new ThreePieceItem(2, 0)},
                new TriangleItem[]{new OnePieceItem(0), new OnePieceItem(2), new OnePieceItem(3), new OnePieceItem(4), new OnePieceItem(5)});
        TriangleItem third = game.shownThreeCards[2];
        // With only two cards in the pack, the switch empties it and the third shown card stays
        // the same object.
        game.addThreeCards();
        assertEquals(0, game.getCardsCountInPack());
        assertFalse(game.hasMoreCards());
        assertSame(third, game.shownThreeCards[2]);
    }

    @Test
    public void aColumnTopMovesOntoAnEmptyColumn() {
        TriangleItem top = new TwoPieceItem(1, 2);
        SingleGame game = game(5, new int[]{0, 2, 3, 4, 5}, new TriangleItem[3],
                new TriangleItem[]{null, top, new OnePieceItem(3), new OnePieceItem(4), new OnePieceItem(5)});
        // Moving column 1's top onto empty column 0 turns counts 0 and 2 into 1 and 1, and column
        // 1 shows its next card.
        game.onColumnCardReplaced(1, 0);
        assertSame(top, game.getFirstItemOfColumn(0));
        assertNotNull(game.getFirstItemOfColumn(1));
        assertArrayEquals(new int[]{1, 1, 3, 4, 5}, game.columnCardCount);
    }

    @Test
    public void bonusRefillsThePackForTheEmptyShownPlacesAndTheEndCountsWhatIsLeft() {
        SingleGame game = game(0, new int[]{0, 1, 0, 0, 0}, new TriangleItem[]{new OnePieceItem(1), null, null},
                new TriangleItem[]{null, new OnePieceItem(0), null, null, null});
        // 1 column card + 1 shown card + 0 in the pack
        assertTrue(game.canGetBonusNextRound());
        // The bonus adds 2 to the pack, one for each empty shown place, and the game-end count is
        // then expected to be 3.
        game.addBonus();
        assertEquals(2, game.getCardsCountInPack());
        assertEquals(3, game.getRemainingCardsAtGameEndCount());

        // Choosing the only column card wins the game. The expected 4000 is 1000 for this
        // one-piece choice plus 3000 for the 3 remaining cards counted above.
        game.onChosen(ChosenType.SECOND_COLUMN);
        assertTrue(game.hasWon());
        game.incrementPointsWithRemainingCards();
        assertEquals(1000 + 3000, game.getPoints());
    }
}
