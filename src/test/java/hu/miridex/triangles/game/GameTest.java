/*
 * Drives the game screen from a stored or freshly dealt game: dragging cards onto the result slot
 * and the elements row, checking combinations, switching, moving a column's top card onto an
 * emptied column, the transform buttons, the idea hint, winning and giving up. Most tests store a
 * small game with storeSavedGame, start the app and continue it through openGame, so the cards on
 * screen are known in advance. After each action they idle the looper, then read views, the static
 * Stats and the SAVED_GAME JSON that the game rewrites after changes.
 */
package hu.miridex.triangles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import hu.miridex.triangles.AppHarness;
import hu.miridex.triangles.R;
import hu.miridex.triangles.custom_views.ResultElementsLinLayout;
import hu.miridex.triangles.custom_views.TriangleCardView;
import hu.miridex.triangles.data.TriangleData;
import hu.miridex.triangles.data.transformations.Transformation;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.game.logic.Difficulty;
import hu.miridex.triangles.game.logic.Stats;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

/** The game screen, from the menu's Start to a win or a give-up. */
public class GameTest extends AppHarness {
    /**
     * Cards as {pieces, type, index}; the harness's good combination uses ONE_1 as shown card 0,
     * TWO_01 as shown card 1 and ONE_0 on the first column, two one-piece elements for a two-piece
     * result.
     */
    static final int[] ONE_0 = {1, 0, 0}, ONE_1 = {1, 0, 1}, TWO_01 = {2, 1, 1}, THREE = {3, 2, 0}, FOUR = {4, 1, 0}, FIVE = {5, 0, 0};
    /**
     * With the counts in FULL, columns of 1 to 5 cards get these cards on top, ONE_0 on the first.
     */
    static final int[][] FULL_COLUMNS = {ONE_0, THREE, FOUR, FIVE, TWO_01};
    static final int[] FULL = {1, 2, 3, 4, 5};

    private TriangleCardView card(int id) {
        return view(id);
    }

    private String text(int id) {
        return ((TextView) view(id)).getText().toString();
    }

    /**
     * Null when no game is saved, as after a win.
     */
    private JSONObject saved() throws Exception {
        String saved = prefs("SAVED_GAME").getString("sg", null);
        return saved == null ? null : new JSONObject(saved);
    }

    /**
     * Identifies a drawable by the resource id Robolectric records for it, so a highlight or icon
     * can be compared by id.
     */
    private int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    private int image(int id) {
        return shadowOf(((ImageView) view(id)).getDrawable()).getCreatedFromResId();
    }

    /** Check, then wait until the cards are dealt anew and the screen takes touches again. */
    private void check() throws InterruptedException {
        click(R.id.checkButton);
        // The fixed idle covers the check's animations before waiting starts.
        idle(4500);
        // The disabler view blocks touches while cards are redealt; waitFor keeps idling until it
        // is gone, since the work posts back from the background.
        waitFor(() -> view(R.id.disablerView).getVisibility() == View.GONE);
    }

    @Test
    public void newGameDealsSizedCardsAndColumns() throws Exception {
        start();
        openGame();
        assertTrue(currentFragment() instanceof GameFragment);

        // A card is 14% of the main view's height, rounded, e.g. a 1000 px main view gives 140 px
        // cards.
        int cardSize = Math.round(0.14f * view(R.id.mainView).getHeight());
        assertEquals(cardSize, TriangleData.CARD_SIZE);
        assertEquals(cardSize, card(R.id.shownCard0).getHeight(), 1);
        for (int id : new int[]{R.id.shownCard0, R.id.shownCard1, R.id.shownCard2}) {
            assertNotNull(card(id).getElement());
            assertEquals(TriangleCardView.State.FLIPPED, card(id).getState());
        }
        // each column shows its top card face up over its other cards face down
        for (int id : new int[]{R.id.firstColumn0, R.id.secondColumn1, R.id.thirdColumn2, R.id.fourthColumn3, R.id.fifthColumn4}) {
            assertNotNull(card(id).getElement());
            assertEquals(TriangleCardView.State.FLIPPED, card(id).getState());
        }
        // Lower cards of a column are placed face down yet visible under the top one.
        assertEquals(TriangleCardView.State.NOT_FLIPPED, card(R.id.fifthColumn0).getState());
        assertEquals(View.VISIBLE, card(R.id.fifthColumn0).getVisibility());
        assertEquals("x22", text(R.id.cardsInPack));
        // 3 shown and 15 column cards leave 22 of the pack, saved at once as rcc.
        assertEquals("Points: 0\nCombos: 0\nSwitches: 0", text(R.id.gameDataText));
        assertEquals(22, saved().getInt("rcc"));
    }

    /**
     * A drop on the result slot or the elements row moves the very same item object there and
     * hides its source card; a drag out onto no target sends it back.
     */
    @Test
    public void cardsLandOnTheResultAndElementsAndReturnWhenDraggedOut() throws Exception {
        storeSavedGame(10, FULL, new int[][]{ONE_1, TWO_01, THREE}, FULL_COLUMNS);
        start();
        openGame();
        TriangleItem shown1 = card(R.id.shownCard1).getElement();

        drag(card(R.id.shownCard1), card(R.id.readyColumnResult));
        assertSame(shown1, card(R.id.readyColumnResult).getElement());
        assertEquals(View.INVISIBLE, card(R.id.shownCard1).getVisibility());
        drag(card(R.id.shownCard0), view(R.id.chosenElementsBg));
        // The check button stays transparent until there is a result and two elements.
        assertEquals(0f, view(R.id.checkButton).getAlpha(), 0f);
        drag(card(R.id.firstColumn0), view(R.id.chosenElementsBg));
        ResultElementsLinLayout elements = view(R.id.chosenElementsLinLayout);
        assertEquals(2, elements.getElements().size());
        assertEquals(1f, view(R.id.checkButton).getAlpha(), 0f);

        // the result card dragged out onto no target goes back
        View root = ((GameFragment) currentFragment()).mainView;
        // The fragment's main view takes no drop, so dropping there returns the result card to
        // shown slot 1 and hides the check button again.
        drag(card(R.id.readyColumnResult), root);
        assertNull(card(R.id.readyColumnResult).getElement());
        assertEquals(View.VISIBLE, card(R.id.shownCard1).getVisibility());
        assertEquals(0f, view(R.id.checkButton).getAlpha(), 0f);

        // so does an element card, and a card dropped elsewhere
        drag(elements.getChildAt(0), root);
        assertEquals(1, elements.getElements().size());
        assertEquals(View.VISIBLE, card(R.id.shownCard0).getVisibility());
        // A shown card dropped on no target also stays visible in its slot.
        drag(card(R.id.shownCard2), root);
        assertEquals(View.VISIBLE, card(R.id.shownCard2).getVisibility());
    }

    /**
     * Shown card 0 is flipped upside down before the good combination is built; the check scores
     * 2000 points and one combo, and two cards drawn from the pack of 10 refill the two used shown
     * slots, leaving x8.
     */
    @Test
    public void goodCombinationScoresRemovesAndRefillsCards() throws Exception {
        storeSavedGame(10, FULL, new int[][]{ONE_1, TWO_01, THREE}, FULL_COLUMNS);
        start();
        openGame();
        click(R.id.flipVerticalShownCard0);
        idle(500);
        buildGoodCombination();
        check();

        assertEquals("Points: 2000\nCombos: 1\nSwitches: 0", text(R.id.gameDataText));
        assertEquals("x8", text(R.id.cardsInPack));
        assertNotNull(card(R.id.shownCard0).getElement());
        // the new card on the slot of a card used upside down shows upright
        assertEquals(1f, card(R.id.shownCard0).getScaleY(), 0f);
        assertEquals(View.VISIBLE, card(R.id.shownCard1).getVisibility());
        assertNull(card(R.id.readyColumnResult).getElement());
        assertEquals(0, ((ResultElementsLinLayout) view(R.id.chosenElementsLinLayout)).getChildCount());
        // the emptied first column is now a free place
        assertEquals(TriangleCardView.State.NOT_PLACED, card(R.id.firstColumn0).getState());
        // The saved game follows the screen: pc 2000 points, cc 1 combo, first column count 0 and
        // rcc 8 left in the pack.
        JSONObject saved = saved();
        assertEquals(2000, saved.getInt("pc"));
        assertEquals(1, saved.getInt("cc"));
        assertEquals(0, saved.getJSONArray("ccc").getInt(0));
        assertEquals(8, saved.getInt("rcc"));
    }

    /**
     * ONE_1 and THREE as elements don't make TWO_01: the button shows ic_check_wrong for a while,
     * then ic_check again, with points, pack and saved combos unchanged and touches enabled.
     */
    @Test
    public void wrongCombinationShowsTheWrongIconAndChangesNothing() throws Exception {
        storeSavedGame(10, FULL, new int[][]{ONE_1, TWO_01, THREE}, FULL_COLUMNS);
        start();
        openGame();
        drag(card(R.id.shownCard1), card(R.id.readyColumnResult));
        drag(card(R.id.shownCard0), view(R.id.chosenElementsBg));
        drag(card(R.id.shownCard2), view(R.id.chosenElementsBg));
        click(R.id.checkButton);
        idle(1000);
        assertEquals("ic_check_wrong", activity.getResources().getResourceEntryName(image(R.id.checkButton)));
        idle(2000);

        assertEquals(R.drawable.ic_check, image(R.id.checkButton));
        assertEquals("Points: 0\nCombos: 0\nSwitches: 0", text(R.id.gameDataText));
        assertEquals("x10", text(R.id.cardsInPack));
        assertEquals(View.GONE, view(R.id.disablerView).getVisibility());
        assertEquals(0, saved().getInt("cc"));
    }

    @Test
    public void bonusWhenFewCardsAreLeftRefillsTheShownCards() throws Exception {
        // An almost finished game: an empty pack, one card in the second column and a free third
        // shown slot, for which the instruction asks for a bonus.
        storeSavedGame(0, new int[]{0, 2, 0, 0, 0}, new int[][]{ONE_1, TWO_01, null},
                new int[][]{null, ONE_0, null, null, null});
        start();
        openGame();
        assertEquals(activity.getString(R.string.get_bonus), text(R.id.instructionText));
        drag(card(R.id.shownCard1), card(R.id.readyColumnResult));
        drag(card(R.id.shownCard0), view(R.id.chosenElementsBg));
        drag(card(R.id.secondColumn1), view(R.id.chosenElementsBg));
        check();

        // The combination uses both shown cards and the last column card; one bonus is counted and
        // all three shown slots are refilled although the pack stays at x0.
        assertEquals(1, ((GameFragment) currentFragment()).bonusCount);
        for (int id : new int[]{R.id.shownCard0, R.id.shownCard1, R.id.shownCard2}) {
            assertEquals(View.VISIBLE, card(id).getVisibility());
            assertNotNull(card(id).getElement());
        }
        assertEquals("x0", text(R.id.cardsInPack));
        assertEquals(3, saved().getJSONArray("scards").length());
    }

    @Test
    public void switchDrawsThreeCardsAndAnEmptyPackOffersGivingUp() throws Exception {
        // A pack of 3, so one switch draws all of it.
        storeSavedGame(3, FULL, new int[][]{ONE_1, TWO_01, THREE}, FULL_COLUMNS);
        start();
        openGame();
        assertEquals(View.VISIBLE, view(R.id.switchButton).getVisibility());
        // two shown cards first in the elements row, and a shown card flipped upside down
        drag(card(R.id.shownCard0), view(R.id.chosenElementsBg));
        drag(card(R.id.shownCard1), view(R.id.chosenElementsBg));
        drag(card(R.id.firstColumn0), view(R.id.chosenElementsBg));
        click(R.id.flipVerticalShownCard2);
        idle(500);
        TriangleItem flipped = card(R.id.shownCard2).getElement();
        // The switch replaces the shown cards, so the two shown cards in the elements row must
        // leave it.
        click(R.id.switchButton);
        // The switch's draw is done in the background, so waitFor idles until the counter reads
        // x0.
        waitFor(() -> "x0".equals(text(R.id.cardsInPack)));
        idle(1000);

        // only the column card stays, without a + sign before it
        ResultElementsLinLayout elements = view(R.id.chosenElementsLinLayout);
        assertEquals(1, elements.getChildCount());
        assertTrue(elements.getChildAt(0) instanceof TriangleCardView);
        // a new piece on the flipped card shows upright
        TriangleItem shown = card(R.id.shownCard2).getElement();
        // A drawn card may equal the flipped one; only when it differs is the upright scale
        // checked.
        if (shown.getPieceCount() != flipped.getPieceCount() || shown.getType() != flipped.getType() || shown.getIndex() != flipped.getIndex()) {
            assertEquals(1f, card(R.id.shownCard2).getScaleY(), 0f);
        }

        assertEquals("Points: 0\nCombos: 0\nSwitches: 1", text(R.id.gameDataText));
        JSONObject saved = saved();
        assertEquals(0, saved.getInt("rcc"));
        assertEquals(1, saved.getInt("sc"));
        // The saved third shown card must be the one on screen.
        assertEquals(saved.getJSONArray("scards").getJSONObject(2).getInt("pc"), card(R.id.shownCard2).getElement().getPieceCount());
        // With the pack empty the switch button goes and the give-up button appears.
        assertEquals(View.GONE, view(R.id.switchButton).getVisibility());
        assertEquals(View.VISIBLE, view(R.id.giveUpButton).getVisibility());
    }

    @Test
    public void aCardMovesOntoAnEmptiedColumn() throws Exception {
        // Counts {0,2,3,4,5} leave the first column empty for a move.
        storeSavedGame(10, new int[]{0, 2, 3, 4, 5}, new int[][]{ONE_1, TWO_01, THREE},
                new int[][]{null, THREE, FOUR, FIVE, TWO_01});
        start();
        openGame();
        // a shown card is not placed on a column
        drag(card(R.id.shownCard0), card(R.id.firstColumn0));
        // A shown card dropped on an empty column is refused and stays in its slot.
        assertNull(card(R.id.firstColumn0).getElement());
        assertEquals(View.VISIBLE, card(R.id.shownCard0).getVisibility());

        TriangleItem moved = card(R.id.fifthColumn4).getElement();
        drag(card(R.id.fifthColumn4), card(R.id.firstColumn0));
        // The card under the moved one is turned face up by posted work, so waitFor idles until it
        // holds an element.
        waitFor(() -> card(R.id.fifthColumn3).getElement() != null);
        idle(1000);
        assertSame(moved, card(R.id.firstColumn0).getElement());
        assertEquals(TriangleCardView.State.FLIPPED, card(R.id.fifthColumn3).getState());
        assertNotNull(card(R.id.fifthColumn3).getElement());
        // One card leaves the fifth column for the first, so the counts become [1,2,3,4,4]; each
        // 12 dp step is 24 px at this xhdpi density, giving -72 px for three steps.
        assertEquals("[1,2,3,4,4]", saved().getJSONArray("ccc").toString());
        // the column's buttons follow its new top card: 3 cards' steps of -12dp
        assertEquals(-3 * 24f, view(R.id.rotateColumn4).getTranslationX(), 0.01f);
    }

    @Test
    public void rotateAndFlipButtonsTransformTheirCard() throws Exception {
        start();
        openGame();
        // In a fresh game the fifth column's 5 cards put its buttons four steps of 24 px left, -96
        // px.
        assertEquals(-4 * 24f, view(R.id.flipVerticalColumn4).getTranslationX(), 0.01f);

        // Rotate turns a card by 90 degrees; the horizontal flip sets scaleX to -1 and the
        // vertical flip scaleY to -1.
        click(R.id.rotateShownCard0);
        assertEquals(90f, card(R.id.shownCard0).getRotation(), 0f);
        click(R.id.flipHorizontalShownCard0);
        assertEquals(-1f, card(R.id.shownCard0).getScaleX(), 0f);
        click(R.id.flipVerticalColumn4);
        assertEquals(-1f, card(R.id.fifthColumn4).getScaleY(), 0f);

        // an image set anew takes its piece's own flips, not the ones it had
        ImageView image = new ImageView(activity);
        image.setScaleY(-1);
        // The zero transformation sets scaleY back to 1 on a view flipped upside down, so flips
        // are set outright, not combined with the old ones.
        Transformation.getZero().applyToView(image);
        assertEquals(1f, image.getScaleY(), 0f);
    }

    @Test
    public void ideaIsFoundAndHighlightedOnRequest() throws Exception {
        storeSavedGame(10, FULL, new int[][]{ONE_1, TWO_01, THREE}, FULL_COLUMNS);
        start();
        openGame();
        // The idea button turns fully opaque once the background search has found a combination;
        // waitFor idles until then.
        waitFor(() -> view(R.id.ideaButton).getAlpha() == 1f);

        assertTrue(view(R.id.ideaButton).performClick());
        int[] ids = {R.id.shownCard0, R.id.shownCard1, R.id.shownCard2, R.id.firstColumn0, R.id.secondColumn1,
                R.id.thirdColumn2, R.id.fourthColumn3, R.id.fifthColumn4};
        int highlighted = 0;
        for (int id : ids) {
            // Highlighted cards get the possible-solution background; a combination needs a result
            // and at least two elements, so at least 3 cards.
            if (background(card(id)) == R.drawable.card_background_possible_solution) {
                highlighted++;
            }
        }
        assertTrue(highlighted >= 3);
    }

    @Test
    public void winShowsScoresUpdatesStatsAndStartsAnotherGame() throws Exception {
        // One card left on the columns, which the good combination takes, so the game is won.
        storeSavedGame(4, new int[]{1, 0, 0, 0, 0}, new int[][]{ONE_1, TWO_01, FIVE},
                new int[][]{ONE_0, null, null, null, null});
        start();
        openGame();
        buildGoodCombination();
        check();

        assertEquals(View.VISIBLE, view(R.id.youWon).getVisibility());
        // The basic 2000 points plus 5 remaining cards at 1000 each make the final 7000.
        assertEquals("Basic score:\n2000\nRemaining cards:\n5 * 1000 = 5000", text(R.id.winPointsCount));
        assertEquals("Final score: 7000\uD83C\uDF1F", text(R.id.winPointsSum));
        assertEquals(View.VISIBLE, view(R.id.konfettiView).getVisibility());
        assertEquals(1, Stats.finishedGamesCount);
        assertEquals(7000, Stats.getBestResults(Difficulty.EASY).get(0).points);
        assertEquals(1, prefs("STATS").getInt("finished_games", 0));
        // A win records 7000 as the best easy result, counts a finished game and removes the saved
        // game.
        assertFalse(prefs("SAVED_GAME").contains("sg"));

        idle(5000);
        // After five more seconds an interstitial ad is shown, read from its log line.
        assertEquals("shown YOUR_INTERSTITIAL_AD_UNIT_ID", ShadowLog.getLogsForTag("InterstitialAd").get(0).msg);
        // New game deals a fresh game with x22 and hides the win screen.
        click(R.id.newGameButton);
        idle(2000);
        assertEquals("x22", text(R.id.cardsInPack));
        assertEquals(View.GONE, view(R.id.youWon).getVisibility());
    }

    @Test
    public void givingUpIsCountedAfterConfirmationAndDealsANewGame() throws Exception {
        // An empty pack makes the give-up button visible from the start.
        storeSavedGame(0, FULL, new int[][]{ONE_1, TWO_01, THREE}, FULL_COLUMNS);
        start();
        openGame();
        assertEquals(View.VISIBLE, view(R.id.giveUpButton).getVisibility());

        click(R.id.giveUpButton);
        // The negative button cancels: nothing is counted and the game stays as it was, still x0.
        press(dialog(), AlertDialog.BUTTON_NEGATIVE);
        assertEquals(0, Stats.givenUpGamesCount);
        assertEquals("x0", text(R.id.cardsInPack));

        click(R.id.giveUpButton);
        // The neutral button counts the give-up and deals a new game, saved at once with 22 in the
        // pack.
        press(dialog(), AlertDialog.BUTTON_NEUTRAL);
        idle(2000);
        assertEquals(1, prefs("STATS").getInt("given_up", 0));
        assertEquals("x22", text(R.id.cardsInPack));
        assertEquals(22, saved().getInt("rcc"));
    }
}
