/*
 * Shows the main menu screen and routes its three buttons: start game, settings and results. On
 * the first view creation in the process it plays a short intro animation; on later creations it
 * sets the views straight to their final state. The start button checks SavedGame.savedGameData.
 * If a saved game exists, it first offers a dialog to start a new game (which discards the save)
 * or to continue; otherwise it navigates directly. Settings, results and click sounds are all
 * delegated to the hosting MainActivity.
 */
package hu.miridex.triangles;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.navigation.fragment.NavHostFragment;

import hu.miridex.triangles.game.logic.SavedGame;
import hu.miridex.triangles.sound.SoundManager;

public class FirstFragment extends Fragment implements View.OnClickListener {

    /**
     * Static, so it is shared by every instance for the life of the process; only the first
     * onViewCreated plays the intro, and later ones call initViewsWithoutAnim.
     */
    static boolean startAnimShown = false;
    TextView startGameButton, settingsButton, resultsButton, title;
    ImageView image;
    AlertDialog startNewGameDialog;
    /**
     * Created in onViewCreated and used only to delay the intro; onDestroy clears it so a pending
     * intro cannot run on a destroyed fragment.
     */
    Handler handler;

    @Override
    public View onCreateView(
            @NonNull LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState
    ) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_first, container, false);
    }

    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The no-argument Handler binds to the calling thread's looper, here the main thread, so
        // the delayed animation runs on the UI thread.
        handler = new Handler();
        startGameButton = view.findViewById(R.id.startGameButton);
        settingsButton = view.findViewById(R.id.settingsButton);
        resultsButton = view.findViewById(R.id.resultsButton);
        title = view.findViewById(R.id.title);
        image = view.findViewById(R.id.mainImg);
        startGameButton.setOnClickListener(this);
        settingsButton.setOnClickListener(this);
        resultsButton.setOnClickListener(this);
        if (!startAnimShown) {
            startAnimShown = true;
            handler.postDelayed(this::showStartAnim, 500);
        } else {
            initViewsWithoutAnim();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // A null token removes every pending callback and message, including a showStartAnim
            // still waiting out its 500 ms delay.
            handler.removeCallbacksAndMessages(null);
        }
    }

    private void showStartAnim() {
        TextView[] textViews = {startGameButton, resultsButton, settingsButton};
        for (int i = 0; i < textViews.length; i++) {
            // Staggered start: i = 0, 1, 2 give delays of 100, 200 and 300 ms; each animation
            // lasts 250 ms, so the last button finishes 550 ms after this call.
            textViews[i].animate().scaleX(1f).setDuration(250).setStartDelay(100 + i * 100);
        }

        // The image and title animate in parallel with the buttons, reaching scale 1, alpha 1 and
        // rotation 0 after 1000 ms.
        image.animate().scaleX(1f).scaleY(1f).alpha(1f).rotation(0f).setDuration(1000);
        title.animate().alpha(1f).setDuration(1000);
    }

    /**
     * Applies the same end values as showStartAnim, but instantly; the two methods must stay in
     * sync or the menu looks different after the first visit.
     */
    private void initViewsWithoutAnim() {
        TextView[] textViews = {startGameButton, resultsButton, settingsButton};
        for (int i = 0; i < textViews.length; i++) {
            textViews[i].setScaleX(1f);
        }

        image.setScaleY(1f);
        image.setScaleX(1f);
        image.setAlpha(1f);
        image.setRotation(0f);
        title.setAlpha(1f);
    }

    @Override
    public void onClick(View view) {
        // Identity comparison against the views captured in onViewCreated.
        if (view == startGameButton) {
            playSound(SoundManager.SoundType.CLICK);
            if (SavedGame.savedGameData != null) { //Ha van mentett játék
                askSavedGame(); //Kérdezzük meg, hogy új játékot kezd-e, vagy a mentett játékot tölti-e be.
            } else {
                navigateToGame();
            }
        } else if (view == settingsButton) {
            playSound(SoundManager.SoundType.CLICK);
            // getActivity() is null while detached; the cast requires the host to be MainActivity.
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showSettingsDialog();
            }
        } else if (view == resultsButton) {
            playSound(SoundManager.SoundType.CLICK);
            if (getActivity() != null) {
                ((MainActivity) getActivity()).showStatsDialog();
            }
        }
    }

    /**
     * Megkérdezi a játékostól, hogy új játékot akar-e kezdeni vagy betölteni a mentett játékot.
     */
    private void askSavedGame() {
        if (getActivity() == null) {
            return;
        }
        // Guards against stacking a second dialog if the button is tapped again while one is
        // showing.
        if (startNewGameDialog == null || !startNewGameDialog.isShowing()) {
            TextView textView = (TextView) LayoutInflater.from(getActivity()).inflate(R.layout.dialog_text, null);
            textView.setText(R.string.continue_desc);
            startNewGameDialog = new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.continue_title)
                    .setView(textView)
                    .setPositiveButton(R.string.new_game_button, (dialog, which) -> {
                        playSound(SoundManager.SoundType.CLICK);
                        // New game deletes the saved game before navigating; the neutral
                        // "continue" button leaves it in place.
                        SavedGame.removeSavedGame((MainActivity) getActivity());
                        navigateToGame();
                    })
                    .setNeutralButton(R.string.continue_button, (dialog, which) -> {
                        playSound(SoundManager.SoundType.CLICK);
                        navigateToGame();
                    })
                    .setOnDismissListener(dialog -> startNewGameDialog = null)
                    .create();
            startNewGameDialog.show();
        }
    }

    private void navigateToGame() {
        NavHostFragment.findNavController(FirstFragment.this)
                .navigate(R.id.action_FirstFragment_to_SecondFragment);
    }

    /**
     * Lejátszik egy hangot
     *
     * @param type hang típusa
     */
    public void playSound(SoundManager.SoundType type) {
        // A detached fragment has no activity, so the sound is skipped silently.
        if (getActivity() == null) {
            return;
        }
        ((MainActivity) getActivity()).playSound(type);
    }
}
