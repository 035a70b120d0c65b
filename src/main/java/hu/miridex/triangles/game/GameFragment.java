/*
 * Hosts one game screen: it waits until the activity can load the triangle size, then builds the
 * text, button and card-graphics helpers and either resumes the saved game or starts and saves a
 * new one. Buttons and drag listeners call back into it, and changes to the game model after a
 * good round, a switch or a column replacement run on a short-lived background thread and post
 * their follow-up (save, redraw, idea search) back through the shared handler. A full-screen
 * disabler view blocks touches during animations and is lifted after a delay or from an animation
 * callback. Winning records stats, clears the save and starts confetti.
 */
package hu.miridex.triangles.game;

import android.os.Bundle;
import android.os.Handler;
import android.view.DragEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.Navigation;

import hu.miridex.triangles.MainActivity;
import hu.miridex.triangles.R;
import hu.miridex.triangles.data.triangles.TriangleItem;
import hu.miridex.triangles.game.graphics.GameButtons;
import hu.miridex.triangles.game.graphics.GameCardGraphics;
import hu.miridex.triangles.game.graphics.GameTexts;
import hu.miridex.triangles.game.logic.Combination;
import hu.miridex.triangles.game.logic.GameSettings;
import hu.miridex.triangles.game.logic.GameUtil;
import hu.miridex.triangles.game.logic.SavedGame;
import hu.miridex.triangles.game.logic.SingleGame;
import hu.miridex.triangles.game.logic.Stats;
import hu.miridex.triangles.sound.SoundManager;

import java.util.ArrayList;
import java.util.concurrent.Executors;

import nl.dionsegijn.konfetti.KonfettiView;
import nl.dionsegijn.konfetti.ParticleSystem;
import nl.dionsegijn.konfetti.models.Shape;
import nl.dionsegijn.konfetti.models.Size;

public class GameFragment extends Fragment implements View.OnDragListener {
    /**
     * Number of good rounds counted before an ad: roundCount climbs from 0 to 5 over five good
     * combinations and the sixth finds it equal to 5, resets it and requests the ad, so ads come
     * every sixth good combination.
     */
    static final int AD_SHOW_ROUND_COUNT = 5;

    GameCardGraphics cardGraphics;
    GameButtons gameButtons;
    GameTexts gameTexts;
    SingleGame game;
    /**
     * Kept so a second tap on give-up does not open another dialog; the dialog's dismiss listener
     * clears it.
     */
    AlertDialog giveUpDialog;

    View mainView;
    /**
     * Overlay made visible to block touches while animations or background card changes run.
     */
    TextView disablerView;
    KonfettiView konfettiView;

    /**
     * Created in onViewCreated on the main thread; delayed steps and results from background
     * threads are posted through it, and onDestroy clears its queue.
     */
    Handler handler;
    int[] confettiColors = new int[4];

    /**
     * Bonuses earned this game; when it stays 0, winning also adds points for the remaining cards.
     */
    int bonusCount = 0;
    /**
     * Good combinations since the last ad, compared with AD_SHOW_ROUND_COUNT.
     */
    int roundCount = 0;

    public GameFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_game, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        if (getActivity() == null) {
            return;
        }

        handler = new Handler();

        mainView = view;

        // When the activity cannot load the triangle size yet, init waits and
        // loadTriangleSizeDelayed retries every 500 ms until it succeeds.
        if (!((MainActivity) getActivity()).loadTriangleSize()) {
            handler.postDelayed(loadTriangleSizeDelayed, 500);
        }
        else {
            init();
        }
    }

    /**
     * Polls loadTriangleSize; removing its own callbacks before reposting keeps a single retry
     * queued, and it stops once the fragment is detached.
     */
    Runnable loadTriangleSizeDelayed = new Runnable() {
        @Override
        public void run() {
            if (getActivity() == null) {
                return;
            }

            boolean loaded = ((MainActivity) getActivity()).loadTriangleSize();

            if (loaded) {
                init();
            }
            else {
                handler.removeCallbacks(this);
                handler.postDelayed(this, 500);
            }
        }
    };

    /**
     * Runs once the triangle size is known; the helpers must exist before cards are loaded, and
     * the game object must exist before gameTexts.loadData and the idea search.
     */
    private void init() {
        if (mainView == null) {
            return;
        }

        confettiColors[0] = mainView.getResources().getColor(R.color.orange_darker);
        confettiColors[1] = mainView.getResources().getColor(R.color.gold);
        confettiColors[2] = mainView.getResources().getColor(R.color.purple_500);
        confettiColors[3] = mainView.getResources().getColor(R.color.purple_200);

        bonusCount = 0;
        roundCount = 0;

        gameTexts = new GameTexts(mainView, this);
        gameButtons = new GameButtons(this, mainView);

        cardGraphics = new GameCardGraphics(this, mainView);
        // The root view also listens for drags so a card dropped outside any target still ends its
        // drag (see onDrag).
        mainView.setOnDragListener(this);

        loadViews(mainView);

        if (SavedGame.savedGameData != null) {
            // start from last saved game data
            game = new SingleGame(SavedGame.savedGameData);
            cardGraphics.loadContinuedGameCards(game);
            gameButtons.onContinueGame(game);

            if (game.canGetBonusNextRound()) {
                gameTexts.showCanGetBonus(false);
            }
        }
        else {
            // new game
            game = new SingleGame();

            if (getActivity() != null) {
                // A new game is written to SavedGame straight away, before its cards are laid out.
                SavedGame.saveGame((MainActivity) getActivity(), game);
            }

            cardGraphics.loadNewGameCards(game);
        }

        gameTexts.loadData(game);

        tryToMakeIdea();
    }

    private void loadViews(View view) {
        konfettiView = view.findViewById(R.id.konfettiView);
        disablerView = view.findViewById(R.id.disablerView);
    }

    public Handler getHandler() {
        return handler;
    }

    // idea button is only enabled when no card is dragged around and there is an idea
    public void onCardsStateChanged(boolean draggedAround) {
        gameButtons.setIdeaButtonEnabled(!draggedAround && cardGraphics.hasIdea());
    }

    public void setCheckButtonEnabled(boolean enabled) {
        gameButtons.setCheckButtonEnabled(enabled);
    }

    /**
     * Runs after the check button's rotation; touches stay blocked until a branch lifts the
     * overlay, either directly, after the bad-solution animation, or through the delayed win or
     * rearrange steps.
     */
    private void check() {
        if (!cardGraphics.canCheck()) {
            // if not all cards were placed
            enableInteraction();
            return;
        }

        ArrayList<TriangleItem> chosenElements = cardGraphics.getChosenElements();
        ArrayList<String> chosenElementTags = cardGraphics.getChosenElementTags();

        TriangleItem resultElement = cardGraphics.getResultElement();

        // A null result from GameUtil.getGoodCombination is handled as a bad solution; a non-null
        // combination is animated and scored.
        Combination goodTriangles = GameUtil.getGoodCombination(new Combination(chosenElements, resultElement));

        if (goodTriangles != null) {
            // Holds the result tag at index 0 followed by each chosen element's tag, so
            // getChosenTypes maps them to card positions in that order.
            String[] trianglePlace = new String[chosenElements.size() + 1];

            int indexOfResult = 0;
            trianglePlace[indexOfResult] = cardGraphics.getResultTag();

            for (int i = 0; i < chosenElements.size(); i++) {
                trianglePlace[i + 1] = chosenElementTags.get(i);
            }

            int ROTATION_ANIMATION_TIME = 150;

            //Chosen triangle is the right one
            int START_DELAY_AFTER_SCALE_ANIM = 1500;
            int ANIMATION_INTERVALS = 600;
            // Waits for the scale and per-card animations: with two chosen elements it is 1500 +
            // 600 × 1 + 150 = 2250 ms, and the hourglass runs for 2050 ms.
            int delay = START_DELAY_AFTER_SCALE_ANIM + ANIMATION_INTERVALS * (chosenElements.size() - 1) + ROTATION_ANIMATION_TIME;

            gameButtons.doCheckButtonHourglassAnim(delay - 200);

            cardGraphics.showGoodCombination(goodTriangles);

            // set data
            int points = game.onChosen(getChosenTypes(trianglePlace));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    gameButtons.doCheckButtonGoodAnswerAnim();

                    gameTexts.onGameDataChanged(game);
                    gameTexts.showGotPoints(points);
                }
            }, delay);

            // 1.5 s after the points appear, either the win sequence starts or the used cards are
            // replaced.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // game won
                    if (game.hasWon()) {
                        onWonGame();
                    }
                    else {
                        rearrangeCardsAfterGoodCombination();
                    }
                }
            }, delay + 1500);
        }
        else {
            // A bad solution leaves the cards in place; touches come back only when the
            // bad-solution animation calls back.
            gameButtons.showBadSolution(() -> {
                enableInteraction();
            });
        }
    }

    /**
     * Stats are recorded before the saved game is removed; touches come back after 500 ms and an
     * ad is requested 5000 ms later.
     */
    private void onWonGame() {
        playSound(SoundManager.SoundType.WIN);

        cardGraphics.onWonGame();
        gameButtons.onWonGame();
        gameTexts.onWonGame(game, bonusCount > 0);

        if (bonusCount == 0) {
            game.incrementPointsWithRemainingCards();
        }

        if (getActivity() != null) {
            Stats.addGameToStats(game, (MainActivity) getActivity());
            SavedGame.removeSavedGame((MainActivity) getActivity());
        }

        handler.postDelayed(enableInteractionRunnable, 500);

        startKonfetti();

        if (getActivity() != null) {
            // show AD after 5 seconds
            ((MainActivity) getActivity()).showAdWithDelay(false, 5000);
        }
    }

    private void startKonfetti() {
        konfettiView.setVisibility(View.VISIBLE);

        ParticleSystem particleSystem = konfettiView.build();

        particleSystem.addColors(confettiColors[0], confettiColors[1], confettiColors[2], confettiColors[3])
                .setDirection(0.0, 359.0)
                .setSpeed(1f, 5f)
                .setFadeOutEnabled(true)
                .setTimeToLive(2000L)
                .addShapes(Shape.Square.INSTANCE, Shape.Circle.INSTANCE)
                .addSizes(new Size(12, 5f))
                .setPosition(-50f, mainView.getWidth() + 50f, -50f, -50f)
                .streamFor(300, 10000L);
    }

    /**
     * Called after a good round that did not win; it updates the ad count, grants a bonus when
     * getGameCardCount plus getCardsCountInPack is below 3 (for example 1 + 1 = 2), and refills
     * cards off the main thread.
     */
    private void rearrangeCardsAfterGoodCombination() {
        if (roundCount == AD_SHOW_ROUND_COUNT) {
            roundCount = 0;

            if (getActivity() != null) {
                // show Ad with delay
                ((MainActivity)getActivity()).showAdWithDelay(true, 2000);
            }
        }
        else {
            roundCount++;
        }

        gameButtons.setBackAfterGoodCombination();

        boolean bonus = game.getGameCardCount() + game.getCardsCountInPack() < 3;

        if (bonus) {
            bonusCount++;
            game.addBonus();
        }

        if (game.canGetBonusNextRound()) {
            gameTexts.showCanGetBonus(true);
        }

        // Both replace calls run on a new single-thread executor; onReplaceCardsReady and the
        // bonus text and sound are posted back to the main thread through the handler.
        Executors.newSingleThreadExecutor().execute(() -> {
            // set new cards in column
            game.replaceRemovedColumnCards();
            game.replaceRemovedShownCards();

            handler.post(() -> {
                onReplaceCardsReady();

                if (bonus) {
                    gameTexts.showBonus();
                    playSound(SoundManager.SoundType.BONUS);
                }
            });
        });
    }

    /**
     * The game is saved before the cards are redrawn, the idea search restarts on the new layout
     * and touches return after 500 ms; nothing happens once the fragment is detached.
     */
    private void onReplaceCardsReady() {
        if (getActivity() == null) {
            return;
        }

        SavedGame.saveGame((MainActivity) getActivity(), game);

        // rearrange cards
        cardGraphics.rearrangeCardsAfterGoodCombination(game);

        gameTexts.showCardCountChange(game.getCardsCountInPack());

        if (!game.hasMoreCards()) {
            gameButtons.onOutOfCards();
        }

        tryToMakeIdea();

        handler.postDelayed(enableInteractionRunnable, 500);
    }

    public void onGiveUpButtonClick() {
        if (getActivity() != null
                && (giveUpDialog == null || !giveUpDialog.isShowing())) {
            playSound(SoundManager.SoundType.WARNING);

            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text, null);
            textView.setText(R.string.finish_game_desc);

            giveUpDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.finish_game_title)
                    .setView(textView)
                    .setNeutralButton(R.string.yes, (dialog, which) -> {
                        giveUpAndRestart();
                    })
                    .setNegativeButton(R.string.cancel, (dialog, which) -> {
                        playSound(SoundManager.SoundType.CLICK);
                    })
                    .setOnDismissListener(dialog -> {
                        giveUpDialog = null;
                    })
                    .create();

            giveUpDialog.show();
        }
    }

    /**
     * Removes the saved game and counts a given-up game before recreating the fragment through
     * navigation.
     */
    private void giveUpAndRestart() {
        if (getActivity() == null) {
            return;
        }

        playSound(SoundManager.SoundType.SWITCH);

        SavedGame.removeSavedGame((MainActivity) getActivity());
        Stats.incrementGivenUpGameCount((MainActivity) getActivity());

        Navigation.findNavController(disablerView).navigate(R.id.action_recreate);
    }

    public void onNewGameButtonClick() {
        playSound(SoundManager.SoundType.CLICK);
        Navigation.findNavController(disablerView).navigate(R.id.action_recreate);
    }

    // shows the idea found by tryToMakeIdea()
    public void onIdeaButtonClick() {
        // Touches are blocked for 700 ms while the idea is shown.
        disableInteractionFor(700);
        playSound(SoundManager.SoundType.NOTI);
        cardGraphics.showIdea();
    }

    public void onGotAnIdea() {
        playSound(SoundManager.SoundType.IDEA);
        gameButtons.setIdeaButtonEnabled(true);
    }

    public void onCheckButtonClick() {
        playSound(SoundManager.SoundType.CLICK);

        // Touches stay blocked from here until check() lifts the overlay.
        disableInteraction();

        gameButtons.rotateCheckButton(() -> {
            check();
        });
    }

    public void onSwitchButtonClick() {
        // Does nothing when the game has no more cards.
        if (game.hasMoreCards()) {
            playSound(SoundManager.SoundType.CLICK);

            // The current idea no longer applies once the shown cards change, so it is dismissed
            // and the idea button disabled.
            cardGraphics.dismissIdea();
            gameButtons.setIdeaButtonEnabled(false);

            // addThreeCards and incrementSwitchCount run off the main thread; onSwitchReady is
            // posted back through the handler.
            Executors.newSingleThreadExecutor().execute(() -> {
                game.addThreeCards();
                game.incrementSwitchCount();
                handler.post(() -> onSwitchReady());
            });
        }
    }

    /**
     * Saves, refreshes the texts, redraws the shown cards and restarts the idea search, with
     * touches blocked for 600 ms; skipped once detached.
     */
    private void onSwitchReady() {
        if (getActivity() == null) {
            return;
        }

        disableInteractionFor(600);

        SavedGame.saveGame((MainActivity)getActivity(), game);

        if (game.canGetBonusNextRound()) {
            gameTexts.showCanGetBonus(true);
        }

        gameTexts.onGameDataChanged(game);
        gameTexts.showCardCountChange(game.getCardsCountInPack());

        // rearrange cards
        cardGraphics.switchShownCards(game);

        if (!game.hasMoreCards()) {
            gameButtons.onOutOfCards();
        }

        tryToMakeIdea();
    }

    // tries to make idea with 0.5s delay
    private void tryToMakeIdea() {
        // With ideas turned off in GameSettings, no search is scheduled.
        if (!GameSettings.showIdea) {
            return;
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                cardGraphics.tryToMakeGoodCombination(game);
            }
        }, 500);
    }

    public void onRotateButtonClick(SingleGame.ChosenType chosenType) {
        // Each card transform blocks touches for 300 ms.
        disableInteractionFor(300);
        cardGraphics.rotateCard(chosenType);
    }

    public void onFlipHorizontalButtonClick(SingleGame.ChosenType chosenType) {
        disableInteractionFor(300);
        cardGraphics.flipCardHorizontal(chosenType);
    }

    public void onFlipVerticalButtonClick(SingleGame.ChosenType chosenType) {
        disableInteractionFor(300);
        cardGraphics.flipCardVertical(chosenType);
    }

    // forwards card visibility changes to the buttons
    public void onCardVisibilityChanged(SingleGame.ChosenType chosenType, int startIndex, int endIndex) {
        gameButtons.onCardVisibilityChanged(chosenType, startIndex, endIndex);
    }

    /**
     * Blocks touches, drops the current idea and updates the column on a background thread;
     * onColumnCardReplaceReady then saves, redraws, restarts the idea search and lifts the overlay
     * after 750 ms.
     */
    public void onColumnCardReplaced(int columnIndex, int startIndex) {
        disableInteraction();

        cardGraphics.dismissIdea();
        gameButtons.setIdeaButtonEnabled(false);

        Executors.newSingleThreadExecutor().execute(() -> {
            game.onColumnCardReplaced(columnIndex, startIndex);
            handler.post(() -> onColumnCardReplaceReady());
        });
    }

    private void onColumnCardReplaceReady() {
        if (getActivity() == null) {
            return;
        }

        SavedGame.saveGame((MainActivity) getActivity(), game);

        // rearrange cards
        cardGraphics.rearrangeCardsAfterColumnChange(game);

        tryToMakeIdea();

        handler.postDelayed(enableInteractionRunnable, 750);
    }

    @Override
    public boolean onDrag(View view, DragEvent event) {
        // Drops that reach the root view rather than a card target end the drag for the dropped
        // tag, and on ACTION_DRAG_ENDED any drag still in progress is stopped; returning true
        // keeps the root receiving the whole drag.
        if (event.getAction() == DragEvent.ACTION_DROP) {
            String tag = event.getClipData().getItemAt(0).getText().toString();

            cardGraphics.stopDrag(tag);
        }
        else if (event.getAction() == DragEvent.ACTION_DRAG_ENDED) {
            cardGraphics.stopDragIfDragging();
        }

        return true;
    }

    /**
     * One shared runnable, so disableInteraction can cancel every pending re-enable at once.
     */
    Runnable enableInteractionRunnable = () -> enableInteraction();

    private void disableInteractionFor(int millis) {
        disableInteraction();

        handler.postDelayed(enableInteractionRunnable, millis);
    }

    private void disableInteraction() {
        // Pending re-enables are cancelled first, so an earlier disableInteractionFor with a
        // shorter delay cannot lift the overlay partway through a longer block.
        handler.removeCallbacks(enableInteractionRunnable);

        disablerView.setVisibility(View.VISIBLE);
    }

    private void enableInteraction() {
        disablerView.setVisibility(View.GONE);
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Removes every runnable queued on the handler, including the size retry and the
            // delayed game steps.
            handler.removeCallbacksAndMessages(null);
        }

        super.onDestroy();
    }

    /**
     * Turns "column,index" tags into positions: "-1,2" becomes THIRD_SHOWN_CARD and "3,0" becomes
     * COLUMN_TYPES[3]; a shown-card index outside 0 to 2 leaves that slot null, and a non-numeric
     * field makes parseInt throw.
     */
    private SingleGame.ChosenType[] getChosenTypes(String[] values) {
        SingleGame.ChosenType[] chosenTypes = new SingleGame.ChosenType[values.length];

        for (int i = 0; i < values.length; i++) {
            String[] tagSplit = values[i].split(",");

            int column = Integer.parseInt(tagSplit[0]);
            int index = Integer.parseInt(tagSplit[1]);

            if (column == -1) {
                switch (index) {
                    case 0:
                        chosenTypes[i] = SingleGame.ChosenType.FIRST_SHOWN_CARD;
                        break;
                    case 1:
                        chosenTypes[i] = SingleGame.ChosenType.SECOND_SHOWN_CARD;
                        break;
                    case 2:
                        chosenTypes[i] = SingleGame.ChosenType.THIRD_SHOWN_CARD;
                        break;
                }
            } else {
                chosenTypes[i] = SingleGame.COLUMN_TYPES[column];
            }
        }

        return chosenTypes;
    }

    public void playSound(SoundManager.SoundType soundType) {
        // Sounds are skipped while the fragment is detached from MainActivity.
        if (getActivity() == null) {
            return;
        }

        ((MainActivity)getActivity()).playSound(soundType);
    }
}
