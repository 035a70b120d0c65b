/*
 * Runs the app from MainActivity through its menu: a start that reads stored preferences, a saved
 * game continued or replaced across a relaunch, the settings dialog writing SETTINGS prefs and the
 * game's statics, and the results dialog reading STATS per difficulty and clearing them after a
 * confirmation. Each test writes its SharedPreferences before start(), because they are read as
 * the activity starts. A relaunch is modelled by finishing the activity, clearing statics with
 * newProcess() and starting again, so only what was stored in prefs survives.
 */
package hu.miridex.triangles;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.WindowManager;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;

import hu.miridex.triangles.custom_views.TriangleCardView;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.game.logic.Difficulty;
import hu.miridex.triangles.game.logic.GameSettings;
import hu.miridex.triangles.game.logic.GameUtil;
import hu.miridex.triangles.game.logic.SavedGame;
import hu.miridex.triangles.game.logic.Stats;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** Start, the menu, the saved-game, settings and results dialogs. */
public class MenuTest extends AppHarness {

    @Test
    public void startLoadsStoredDataAndShowsTheAnimatedMenu() {
        // Difficulty 2 must come back as HARD with a 25-card pack; the three flags are stored
        // false, and each must be read as false.
        prefs("SETTINGS").edit().putInt("difficulty", 2).putBoolean("showTransformButtons", false)
                .putBoolean("showIdea", false).putBoolean("sound", false).commit();
        prefs("STATS").edit().putInt("given_up", 3).commit();
        // No SAVED_GAME entry is written, so the saved game must stay null after start.
        start();

        assertEquals(Difficulty.HARD, GameSettings.difficulty);
        assertEquals(25, GameUtil.PACK_SIZE);
        assertFalse(GameSettings.showFlipAndRotateButtons);
        assertFalse(GameSettings.showIdea);
        assertFalse(activity.isSoundOn());
        assertEquals(3, Stats.givenUpGamesCount);
        assertNull(SavedGame.savedGameData);

        // After start()'s three idle seconds the menu's entry animation must have ended: buttons
        // at scale 1, image and title fully opaque.
        assertTrue(currentFragment() instanceof FirstFragment);
        for (int id : new int[]{R.id.startGameButton, R.id.resultsButton, R.id.settingsButton}) {
            assertEquals(1f, view(id).getScaleX(), 0f);
        }
        assertEquals(1f, view(R.id.mainImg).getAlpha(), 0f);
        assertEquals(1f, view(R.id.title).getAlpha(), 0f);
        // The window keeps the screen on while the app runs.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertFalse(ShadowLog.getLogsForTag("MobileAds").isEmpty());
    }

    @Test
    public void savedGameContinuesAfterRestartOrMakesWayForANewOne() throws Exception {
        // The third shown slot is empty, and the first column has count 0 with a null card.
        int[][] shown = {{2, 1, 3}, {3, 4, 7}, null};
        int[][] columns = {null, {1, 0, 5}, {4, 2, 1}, {5, 6, 0}, {2, 2, 9}};
        // A pack of 7, so the counter must read x7 when the game is continued.
        storeSavedGame(7, new int[]{0, 2, 3, 4, 5}, shown, columns);
        start();
        openGame();
        assertDealt(shown, columns, "x7");

        // Finishing and clearing statics models a relaunch in a new process, so the game can only
        // come back from the SAVED_GAME prefs.
        activity.finish();
        newProcess();
        start();
        click(R.id.startGameButton);
        // With a saved game present Start first asks whether to continue; the dialog's title must
        // be the continue_title string.
        assertEquals(activity.getString(R.string.continue_title), ((TextView) dialog().findViewById(R.id.alertTitle)).getText().toString());
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        idle(2000);
        assertDealt(shown, columns, "x7");

        // Back returns from the game to the menu, which still finds the saved game and asks again.
        activity.getOnBackPressedDispatcher().onBackPressed();
        idle(500);
        click(R.id.startGameButton);
        // The positive button discards the saved game for a fresh one: 3 shown and 1+2+3+4+5 = 15
        // column cards dealt leave x22, and rcc 22 is saved at once.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        idle(2000);
        assertEquals("x22", ((TextView) view(R.id.cardsInPack)).getText().toString());
        assertEquals(22, new JSONObject(prefs("SAVED_GAME").getString("sg", null)).getInt("rcc"));
    }

    /**
     * Checks the three shown cards, each column's top card and the pack counter; a shown card that
     * is not visible counts as null, matching a null entry in the stored game.
     */
    private void assertDealt(int[][] shown, int[][] columns, String pack) {
        int[] shownIds = {R.id.shownCard0, R.id.shownCard1, R.id.shownCard2};
        for (int i = 0; i < 3; i++) {
            TriangleCardView card = view(shownIds[i]);
            assertCard(shown[i], card.getVisibility() == View.VISIBLE ? card.getElement() : null);
        }
        int[] topIds = {R.id.firstColumn0, R.id.secondColumn0, R.id.thirdColumn0, R.id.fourthColumn0, R.id.fifthColumn0};
        // a column with n cards shows its top card in slot n - 1
        int[][] slots = {{R.id.firstColumn0}, {R.id.secondColumn0, R.id.secondColumn1},
                {R.id.thirdColumn0, R.id.thirdColumn1, R.id.thirdColumn2},
                {R.id.fourthColumn0, R.id.fourthColumn1, R.id.fourthColumn2, R.id.fourthColumn3},
                {R.id.fifthColumn0, R.id.fifthColumn1, R.id.fifthColumn2, R.id.fifthColumn3, R.id.fifthColumn4}};
        // Column i is taken to hold i + 1 cards, as the counts this test stores do, so its top is
        // the last of its slots, e.g. thirdColumn2 for the third column's 3 cards; an emptied
        // column is checked at its first slot, which must hold no element.
        for (int i = 0; i < 5; i++) {
            TriangleCardView top = view(columns[i] == null ? topIds[i] : slots[i][slots[i].length - 1]);
            assertCard(columns[i], top.getElement());
        }
        assertEquals(pack, ((TextView) view(R.id.cardsInPack)).getText().toString());
    }

    /**
     * Compares piece count, type and index in the {pieces, type, index} order that storeSavedGame
     * writes; a null expectation needs no element at all.
     */
    private static void assertCard(int[] expected, TriangleItem item) {
        if (expected == null) {
            assertNull(item);
        } else {
            assertNotNull(item);
            assertEquals(expected[0], item.getPieceCount());
            assertEquals(expected[1], item.getType());
            assertEquals(expected[2], item.getIndex());
        }
    }

    /**
     * The switches and the radio group take effect at once, with no confirm button, so prefs and
     * statics are checked while the dialog is still open.
     */
    @Test
    public void settingsAreStoredAndApplied() throws Exception {
        start();
        click(R.id.settingsButton);
        AlertDialog settings = dialog();
        ((SwitchCompat) settings.findViewById(R.id.soundSwitch)).setChecked(false);
        ((SwitchCompat) settings.findViewById(R.id.rotateSwitch)).setChecked(false);
        ((SwitchCompat) settings.findViewById(R.id.solutionSwitch)).setChecked(false);
        ((RadioGroup) settings.findViewById(R.id.difficultyRadioGroup)).check(R.id.difficultyMedium);

        assertFalse(prefs("SETTINGS").getBoolean("sound", true));
        assertFalse(activity.isSoundOn());
        assertFalse(prefs("SETTINGS").getBoolean("showTransformButtons", true));
        assertFalse(prefs("SETTINGS").getBoolean("showIdea", true));
        // Medium is stored as 1 and gives a 30-card pack.
        assertEquals(1, prefs("SETTINGS").getInt("difficulty", 0));
        assertEquals(30, GameUtil.PACK_SIZE);

        settings.dismiss();
        openGame();
        idle(3000);
        // 3 shown and 15 column cards are dealt from the 30-card pack, leaving x12.
        assertEquals("x12", ((TextView) view(R.id.cardsInPack)).getText().toString());
        // With the transform buttons off the rotate and flip buttons are gone, and with the idea
        // off its button stays fully transparent.
        assertEquals(View.GONE, view(R.id.rotateShownCard0).getVisibility());
        assertEquals(View.GONE, view(R.id.flipVerticalColumn4).getVisibility());
        assertEquals(0f, view(R.id.ideaButton).getAlpha(), 0f);
    }

    @Test
    public void resultsShowStatsPerChosenDifficultyAndResetAfterConfirmation() throws Exception {
        start();
        click(R.id.resultsButton);
        // With no STATS stored the dialog shows only the no-results text.
        assertEquals(View.VISIBLE, dialog().findViewById(R.id.noResultsText).getVisibility());
        assertEquals(View.GONE, dialog().findViewById(R.id.playedGamesText).getVisibility());
        dialog().dismiss();

        // 9000 points over 2 finished games make the 4500 average shown below; best_res1 holds the
        // list for difficulty 1, the same index as the stored medium difficulty, and only its p
        // values appear in the lines checked.
        prefs("STATS").edit().putInt("finished_games", 2).putInt("all_points", 9000).putInt("given_up", 1)
                .putString("best_res1", "{\"arr\":[{\"p\":6000,\"s\":1,\"c\":3,\"d\":1},{\"p\":3000,\"s\":0,\"c\":2,\"d\":1}]}")
                .commit();
        activity.finish();
        newProcess();
        start();
        click(R.id.resultsButton);
        AlertDialog results = dialog();
        assertEquals(View.GONE, results.findViewById(R.id.noResultsText).getVisibility());
        assertEquals("Played games: 2\nCollected points: 9000\nAverage points: 4500", text(results, R.id.playedGamesText));
        assertEquals("Given up games: 1", text(results, R.id.givenUpGamesText));
        // Before the difficulty with stored results is checked, no best-result line is shown.
        assertEquals(View.GONE, results.findViewById(R.id.statLine0).getVisibility());

        ((RadioGroup) results.findViewById(R.id.difficultyRadioGroup)).check(R.id.difficultyMedium);
        // Checking Medium lists its two results ranked with medal emoji, hides the unused third
        // line and stores the choice as chosen_diff 1.
        assertEquals("\uD83E\uDD47 1. 6000 points", text(results, R.id.statLine0));
        assertEquals("\uD83E\uDD48 2. 3000 points", text(results, R.id.statLine1));
        assertEquals(View.GONE, results.findViewById(R.id.statLine2).getVisibility());
        assertEquals(1, prefs("STATS").getInt("chosen_diff", 0));

        // Reset opens a second, separate confirmation dialog; the negative button must leave the
        // counters as they were.
        results.findViewById(R.id.resetButton).performClick();
        AlertDialog confirm = dialog();
        assertNotEquals(results, confirm);
        press(confirm, AlertDialog.BUTTON_NEGATIVE);
        assertEquals(2, Stats.finishedGamesCount);
        results.findViewById(R.id.resetButton).performClick();
        // The positive button zeroes the counters, removes best_res1 and turns the still open
        // results dialog back to its empty state.
        press(dialog(), AlertDialog.BUTTON_POSITIVE);
        assertEquals(0, Stats.finishedGamesCount);
        assertFalse(prefs("STATS").contains("best_res1"));
        assertEquals(View.VISIBLE, results.findViewById(R.id.noResultsText).getVisibility());

        results.dismiss();
        // Reopening the dialog must check Medium again, restored from chosen_diff.
        click(R.id.resultsButton);
        assertEquals(R.id.difficultyMedium, ((RadioGroup) dialog().findViewById(R.id.difficultyRadioGroup)).getCheckedRadioButtonId());
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
