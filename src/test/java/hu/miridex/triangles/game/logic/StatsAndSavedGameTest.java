/*
 * Checks that Stats and SavedGame write to the app's preferences and read the same values back.
 * Results added through the started activity are reloaded with loadStats. A game stored with
 * saveGame comes back through loadSavedGame into a new SingleGame. Both tests reload from storage
 * before asserting and end by wiping or removing the stored data and checking that nothing comes
 * back.
 */
package hu.miridex.triangles.game.logic;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import hu.miridex.triangles.AppHarness;
import hu.miridex.triangles.data.triangles.FivePieceItem;
import hu.miridex.triangles.data.triangles.FourPieceItem;
import hu.miridex.triangles.data.triangles.OnePieceItem;
import hu.miridex.triangles.data.triangles.ThreePieceItem;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.data.triangles.TwoPieceItem;

import java.util.ArrayList;

import org.junit.Test;

/** What the results and a continued game keep in the app's prefs. */
public class StatsAndSavedGameTest extends AppHarness {

    /**
     * Creates a fresh game with its points set directly, which is all that addGameToStats is given
     * here.
     */
    private static SingleGame finished(int points) {
        SingleGame game = new SingleGame();
        game.points = points;
        return game;
    }

    @Test
    public void statsAverageAndKeepTheTopTenOfEachDifficultyAcrossARestart() {
        start();
        GameSettings.difficulty = Difficulty.HARD;
        // Twelve HARD results from 1000 to 12000 sum to 78000, and one EASY 500 makes the totals
        // 13 games and 78500 points.
        for (int points = 1000; points <= 12000; points += 1000) {
            Stats.addGameToStats(finished(points), activity);
        }
        GameSettings.difficulty = Difficulty.EASY;
        Stats.addGameToStats(finished(500), activity);
        // The given-up game is counted separately and stays out of the finished count and the
        // average.
        Stats.incrementGivenUpGameCount(activity);

        // Reloads from prefs, as after a restart, so the assertions see the stored values.
        Stats.loadStats(activity);
        assertEquals(13, Stats.finishedGamesCount);
        assertEquals(78500, Stats.pointSum);
        // 78500 / 13 is about 6038.46, and the average is kept as the whole number 6038.
        assertEquals(6038, Stats.averagePoints);
        assertEquals(1, Stats.givenUpGamesCount);
        ArrayList<Stats.BestResult> hard = Stats.getBestResults(Difficulty.HARD);
        // Only ten HARD results are kept, best first, from 12000 down to 3000, so 1000 and 2000
        // drop out.
        assertEquals(10, hard.size());
        assertEquals(12000, hard.get(0).points);
        assertEquals(3000, hard.get(9).points);
        assertEquals(Difficulty.HARD, hard.get(0).difficulty);
        // Best lists are kept per difficulty: EASY has its one game and MEDIUM has none.
        assertEquals(1, Stats.getBestResults(Difficulty.EASY).size());
        assertTrue(Stats.getBestResults(Difficulty.MEDIUM).isEmpty());

        Stats.cleanStats(activity);
        Stats.loadStats(activity);
        assertEquals(0, Stats.finishedGamesCount + Stats.givenUpGamesCount + Stats.averagePoints);
        assertTrue(Stats.getBestResults(Difficulty.HARD).isEmpty());
    }

    @Test
    public void savedGameComesBackWithEveryCardAndCount() {
        start();
        SingleGame game = new SingleGame();
        game.shownThreeCards = new TriangleItem[]{new FivePieceItem(6, 1), null, new OnePieceItem(8)};
        game.columnCards = new TriangleItem[]{null, new TwoPieceItem(2, 9), new ThreePieceItem(4, 13), new FourPieceItem(10, 1), null};
        game.columnCardCount = new int[]{0, 1, 3, 2, 0};
        game.points = 7000;
        game.comboCount = 3;
        game.incrementSwitchCount();
        SavedGame.saveGame(activity, game);

        // Clearing the in-memory copy makes the checks below read what loadSavedGame rebuilt from
        // prefs.
        SavedGame.savedGameData = null;
        SavedGame.loadSavedGame(activity);
        SingleGame loaded = new SingleGame(SavedGame.savedGameData);
        assertEquals(7000, loaded.getPoints());
        assertEquals(3, loaded.getComboCount());
        assertEquals(1, loaded.getSwitchCount());
        assertEquals(game.getCardsCountInPack(), loaded.getCardsCountInPack());
        assertArrayEquals(new int[]{0, 1, 3, 2, 0}, loaded.columnCardCount);
        // Walks the three shown places, then the five columns. Loaded cards are new objects, so
        // class and occupied fields are compared instead of identity, and empty places must stay
        // null.
        for (int i = 0; i < 8; i++) {
            TriangleItem expected = i < 3 ? game.shownThreeCards[i] : game.columnCards[i - 3];
            TriangleItem actual = i < 3 ? loaded.shownThreeCards[i] : loaded.columnCards[i - 3];
            if (expected == null) {
                assertNull(actual);
            } else {
                assertEquals(expected.getClass(), actual.getClass());
                assertArrayEquals(expected.getOccupiedFields(), actual.getOccupiedFields());
            }
        }

        // After removal, loading leaves savedGameData null, which means no game is stored.
        SavedGame.removeSavedGame(activity);
        SavedGame.loadSavedGame(activity);
        assertNull(SavedGame.savedGameData);
    }
}
