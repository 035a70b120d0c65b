/*
 * Shows game statistics held in the static Stats fields: totals, points and up to ten best results
 * for the difficulty chosen on the MainActivity. init picks between the empty state, shown when no
 * game was finished or given up, and the filled state built by initResultLines. Changing the
 * difficulty radio button stores the choice on the activity and rebuilds only the result lines.
 * The reset button opens a confirmation dialog, and confirming it wipes Stats and switches the
 * view to the empty state.
 */
package hu.miridex.triangles.custom_views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;

import hu.miridex.triangles.MainActivity;
import hu.miridex.triangles.R;
import hu.miridex.triangles.game.logic.Difficulty;
import hu.miridex.triangles.game.logic.Stats;
import hu.miridex.triangles.sound.SoundManager;

import java.util.ArrayList;
import java.util.Locale;

public class StatsView extends ScrollView implements View.OnClickListener, RadioGroup.OnCheckedChangeListener {

    public StatsView(Context context) {
        super(context);
    }

    public StatsView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public StatsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public StatsView(Context context, @Nullable AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    MainActivity activity;

    TextView resetButton;
    TextView noResultsText;
    TextView playedGames;
    TextView givenUpGames;
    TextView bestResultsTitle;
    RadioGroup difficultyGroup;

    /**
     * Holds the confirmation dialog while it is shown; the dismiss listener sets it back to null.
     */
    AlertDialog dialog;

    private static int[] DIFF_BUTTON_IDS = {R.id.difficultyEasy, R.id.difficultyMedium, R.id.difficultyHard} ;
    // Medals for the first three best results
    private static final String[] MEDAL_STR = {"\uD83E\uDD47", "\uD83E\uDD48", "\uD83E\uDD49", "", "", "", "", "", "", ""};
    /**
     * Line i shows rank i + 1 and the medal string MEDAL_STR[i], so both arrays must keep the same
     * length.
     */
    private static final int[] RESULT_LINE_IDS = {R.id.statLine0, R.id.statLine1, R.id.statLine2,
            R.id.statLine3, R.id.statLine4, R.id.statLine5, R.id.statLine6, R.id.statLine7,
            R.id.statLine8, R.id.statLine9};

    /**
     * The activity must be set before loadViews, which reads the chosen difficulty from it.
     */
    public void init(MainActivity mainActivity) {
        activity = mainActivity;
        loadViews();
        if (Stats.finishedGamesCount == 0 && Stats.givenUpGamesCount == 0) {
            resetButton.setVisibility(View.GONE);
            playedGames.setVisibility(View.GONE);
            givenUpGames.setVisibility(View.GONE);
            bestResultsTitle.setVisibility(View.GONE);
            difficultyGroup.setVisibility(View.GONE);
            for (int resultLineId : RESULT_LINE_IDS) {
                findViewById(resultLineId).setVisibility(View.GONE);
            }
        }
        else {
            noResultsText.setVisibility(View.GONE);
            initStats();
        }
    }

    @SuppressLint("SetTextI18n")
    private void initStats() {
        // Each label is followed by a space and its raw value; the average is appended as Stats
        // stores it.
        String givenUpGamesText = getResources().getString(R.string.given_up_games) + " " + Stats.givenUpGamesCount;
        String playedGamesText = getResources().getString(R.string.played_games) + " " + Stats.finishedGamesCount +
                "\n" + getResources().getString(R.string.collected_points) + " " + Stats.pointSum +
                "\n" + getResources().getString(R.string.average_points) + " " + Stats.averagePoints;
        playedGames.setText(playedGamesText);
        givenUpGames.setText(givenUpGamesText);
        initResultLines();
    }

    private void initResultLines() {
        // The activity keeps the difficulty as an index, turned into a Difficulty through
        // values(), so it must match the enum ordinal order like DIFF_BUTTON_IDS.
        ArrayList<Stats.BestResult> results = Stats.getBestResults(Difficulty.values()[activity.getStatsChosenDifficulty()]);
        int resultCount = results.size();
        for (int i = 0; i < RESULT_LINE_IDS.length; i++) {
            TextView resultLine = findViewById(RESULT_LINE_IDS[i]);
            if (i >= resultCount) {
                // Such result not found
                resultLine.setVisibility(View.GONE);
                continue;
            }
            // Needed because an earlier difficulty with fewer results may have hidden this line.
            resultLine.setVisibility(View.VISIBLE);
            Stats.BestResult result = results.get(i);
            // For i = 0 the format receives the first medal, rank 1 and that result's points.
            resultLine.setText(String.format(Locale.getDefault(), getResources().getString(R.string.result_line),
                    MEDAL_STR[i], i + 1, result.points)
            );
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // The sound plays before the id check, so it also plays for an id the loop does not match.
        activity.playSound(SoundManager.SoundType.SWITCH);
        for (int i = 0; i < DIFF_BUTTON_IDS.length; i++) {
            if (checkedId == DIFF_BUTTON_IDS[i]) {
                // Show this difficulty best results

                activity.setStatsChosenDifficulty(i);
                initResultLines();
                return;
            }
        }
    }

    private void loadViews() {
        resetButton = findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);
        noResultsText = findViewById(R.id.noResultsText);
        playedGames = findViewById(R.id.playedGamesText);
        givenUpGames = findViewById(R.id.givenUpGamesText);
        bestResultsTitle = findViewById(R.id.bestResultsTitle);
        difficultyGroup = findViewById(R.id.difficultyRadioGroup);
        // The initial check is made before the listener is attached, so it plays no sound and does
        // not reload the lines.
        difficultyGroup.check(DIFF_BUTTON_IDS[activity.getStatsChosenDifficulty()]);
        difficultyGroup.setOnCheckedChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        if (getContext() == null) return;
        // Any dialog still showing is dismissed so that only one confirmation is open at a time.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        View dialogMessage = LayoutInflater.from(getContext()).inflate(R.layout.dialog_text, null);
        ((TextView)dialogMessage).setText(R.string.clean_results_desc);
        activity.playSound(SoundManager.SoundType.WARNING);
        dialog = new AlertDialog.Builder(getContext())
                .setTitle(R.string.clean_results_title)
                .setView(dialogMessage)
                .setPositiveButton(R.string.yes, (dialogInterface, i) -> {
                    cleanAllStats();
                })
                .setNegativeButton(R.string.cancel, (dialogInterface, i) -> {
                    activity.playSound(SoundManager.SoundType.CLICK);
                })
                .setOnDismissListener(dialog -> {
                    // Clearing the field lets the next click build a fresh dialog.
                    this.dialog = null;
                })
                .create();
        dialog.show();
    }

    /**
     * Hides the same views as the empty branch of init and shows noResultsText, which the filled
     * branch had hidden.
     */
    private void cleanAllStats() {
        activity.playSound(SoundManager.SoundType.DUMP);
        Stats.cleanStats(activity);
        noResultsText.setVisibility(View.VISIBLE);
        resetButton.setVisibility(View.GONE);
        playedGames.setVisibility(View.GONE);
        givenUpGames.setVisibility(View.GONE);
        bestResultsTitle.setVisibility(View.GONE);
        difficultyGroup.setVisibility(View.GONE);
        for (int resultLineId : RESULT_LINE_IDS) {
            findViewById(resultLineId).setVisibility(View.GONE);
        }
    }
}
