/*
 * Binds the switches and the difficulty radio group inside this scroll view to the game settings
 * and forwards every user change to the MainActivity. init must run once the child views exist,
 * because loadViews looks them up with findViewById. loadViews copies the current settings into
 * the controls before setListeners attaches this view as the listener, so those first setChecked
 * and check calls reach no listener and are not reported to the activity. Both onCheckedChanged
 * overloads tell the controls apart by object identity or by radio button id.
 */
package hu.miridex.triangles.custom_views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import androidx.appcompat.widget.SwitchCompat;

import hu.miridex.triangles.MainActivity;
import hu.miridex.triangles.R;
import hu.miridex.triangles.game.logic.GameSettings;

public class SettingsView extends ScrollView implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {

    public SettingsView(Context context) {
        super(context);
    }

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingsView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    MainActivity activity;
    SwitchCompat soundSwitch;
    SwitchCompat showRotationButtonSwitch;
    RadioGroup difficultyGroup;
    SwitchCompat showIdeaSwitch;

    /**
     * The order must follow the Difficulty enum ordinals: loadViews indexes this array with
     * difficulty.ordinal(), and the radio callback reports the matching index back to the
     * activity.
     */
    private static int[] DIFF_BUTTON_IDS = {R.id.difficultyEasy, R.id.difficultyMedium, R.id.difficultyHard} ;

    public void init(MainActivity mainActivity) {
        activity = mainActivity;
        loadViews();
        setListeners();
    }

    private void loadViews() {
        soundSwitch = findViewById(R.id.soundSwitch);
        soundSwitch.setChecked(activity.isSoundOn());
        showRotationButtonSwitch = findViewById(R.id.rotateSwitch);
        showRotationButtonSwitch.setChecked(GameSettings.showFlipAndRotateButtons);
        difficultyGroup = findViewById(R.id.difficultyRadioGroup);
        difficultyGroup.check(DIFF_BUTTON_IDS[GameSettings.difficulty.ordinal()]);
        showIdeaSwitch = findViewById(R.id.solutionSwitch);
        showIdeaSwitch.setChecked(GameSettings.showIdea);
    }

    private void setListeners() {
        soundSwitch.setOnCheckedChangeListener(this);
        showRotationButtonSwitch.setOnCheckedChangeListener(this);
        difficultyGroup.setOnCheckedChangeListener(this);
        showIdeaSwitch.setOnCheckedChangeListener(this);
    }

    /**
     * One handler serves all three switches, compared by reference; a button that is none of them
     * is ignored.
     */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (buttonView == soundSwitch) {
            activity.onSoundSettingsChanged(isChecked);
        }
        else if (buttonView == showRotationButtonSwitch) {
            activity.onTransformationButtonSettingsChanged(isChecked);
        }
        else if (buttonView == showIdeaSwitch) {
            activity.onIdeaSettingsChanged(isChecked);
        }
    }

    /**
     * Maps the checked button id back to its difficulty index, e.g. difficultyHard gives 2. An id
     * not in the array, such as the -1 a cleared group reports, triggers no call.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        for (int i = 0; i < DIFF_BUTTON_IDS.length; i++) {
            if (checkedId == DIFF_BUTTON_IDS[i]) {
                activity.onDifficultySettingsChanged(i);
                return;
            }
        }
    }
}
