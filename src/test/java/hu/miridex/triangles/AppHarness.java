package hu.miridex.triangles;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipDescription;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.DragEvent;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import hu.miridex.triangles.game.logic.SavedGame;
import hu.miridex.triangles.sound.SoundManager;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app as its user does (MainActivity on a phone-sized screen) and drives it: taps,
 * dialogs, and the drag events that Android sends to the listeners the game registers.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public abstract class AppHarness {
    protected MainActivity activity;

    /** Animations run in time, a frame each 16 ms, rather than end at their first frame. */
    @Before
    public void framesInTime() {
        ShadowChoreographer.setPaused(true);
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
    }

    /** The app's statics outlive an activity, as in one process; each test starts a new process. */
    @Before
    public void newProcess() {
        SavedGame.savedGameData = null;
        FirstFragment.startAnimShown = false;
        for (SoundManager.SoundType type : SoundManager.SoundType.values()) {
            type.setLoaded(false);
            type.setMySoundId(0);
        }
    }

    protected static SharedPreferences prefs(String name) {
        return RuntimeEnvironment.getApplication().getSharedPreferences(name, 0);
    }

    protected MainActivity start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(3000);
        return activity;
    }

    /** Lets time pass frame by frame, as idleFor would move the clock at once past every frame. */
    protected static void idle(long millis) {
        for (long passed = 0; passed < millis; passed += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Runs the main looper until the background work of the game has posted its result. */
    protected static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle(100);
        }
        assertTrue("timed out", condition.getAsBoolean());
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    protected void click(int id) {
        assertTrue(view(id).performClick());
        idle(500);
    }

    protected static AlertDialog dialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    protected static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        idle(500);
    }

    protected Fragment currentFragment() {
        Fragment host = activity.getSupportFragmentManager().findFragmentById(R.id.navHostFragment);
        return host.getChildFragmentManager().getPrimaryNavigationFragment();
    }

    /** Start in the menu; a saved game is continued. */
    protected void openGame() throws InterruptedException {
        boolean saved = SavedGame.savedGameData != null;
        click(R.id.startGameButton);
        if (saved) {
            press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        }
        idle(2000);
    }

    /**
     * A drag as Android runs it: the touch that starts it on the card, the start to every view,
     * the move, the drop on the target (the screen's root for a drop on no target), the end to
     * every view.
     */
    protected void drag(View card, View target) {
        String tag = String.valueOf(card.getTag());
        card.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        View root = activity.getWindow().getDecorView();
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setClipDescription(new ClipDescription(tag, new String[]{ClipDescription.MIMETYPE_TEXT_PLAIN})).build());
        idle(300);
        target.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DROP)
                .setClipData(ClipData.newPlainText(tag, tag)).build());
        root.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_ENDED).build());
        idle(500);
    }

    /**
     * The combination that the tests' saved games allow: shown card 1 is the result, shown card 0
     * and the first column's card its elements.
     */
    protected void buildGoodCombination() {
        drag(view(R.id.shownCard1), view(R.id.readyColumnResult));
        drag(view(R.id.shownCard0), view(R.id.chosenElementsBg));
        drag(view(R.id.firstColumn0), view(R.id.chosenElementsBg));
    }

    /** Stores a game in the SAVED_GAME prefs as the app saves it; cards are {pieces, type, index} or null. */
    protected static void storeSavedGame(int pack, int[] columnCounts, int[][] shown, int[][] columns) throws Exception {
        JSONObject game = new JSONObject();
        game.put("rcc", pack).put("cc", 0).put("pc", 0).put("sc", 0);
        game.put("scards", cards(shown)).put("ccards", cards(columns));
        game.put("ccc", new JSONArray(columnCounts));
        prefs("SAVED_GAME").edit().putString("sg", game.toString()).commit();
    }

    private static JSONArray cards(int[][] cards) throws Exception {
        JSONArray array = new JSONArray();
        for (int[] card : cards) {
            array.put(card == null ? new JSONObject().put("n", "n")
                    : new JSONObject().put("pc", card[0]).put("it", card[1]).put("ix", card[2]));
        }
        return array;
    }
}
