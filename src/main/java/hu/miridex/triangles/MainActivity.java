/*
 * Single host activity that loads persistent state at startup and serves as the hub for fragments
 * and dialog views. onCreate opens three SharedPreferences files (settings, saved game, stats),
 * copies settings into the static GameSettings, loads the saved game, stats and pack data, creates
 * a SoundManager if sound is enabled, and schedules two interstitial ads to load. onResume/onPause
 * pair screen-keep-on and SoundManager create/release. The settings callbacks update GameSettings
 * and persist each change immediately. loadTriangleSize derives card and triangle pixel sizes from
 * the main view into the static TriangleData.
 */
package hu.miridex.triangles;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import hu.miridex.triangles.custom_views.SettingsView;
import hu.miridex.triangles.custom_views.StatsView;
import hu.miridex.triangles.data.TriangleData;
import hu.miridex.triangles.game.logic.Difficulty;
import hu.miridex.triangles.game.logic.GameSettings;
import hu.miridex.triangles.game.logic.GameUtil;
import hu.miridex.triangles.game.logic.SavedGame;
import hu.miridex.triangles.game.logic.Stats;
import hu.miridex.triangles.sound.SoundManager;
import hu.miridex.triangles.sound.SoundPlayer;
import hu.miridex.triangles.util.Util;

public class MainActivity extends AppCompatActivity implements SoundPlayer {
    /**
     * CHOSEN_DIFFICULTY is stored in the stats preferences, and SOUND in the settings preferences.
     */
    private static final String CHOSEN_DIFFICULTY = "chosen_diff";
    private static final String SOUND = "sound";
    private static String AD_ID = "YOUR_INTERSTITIAL_AD_UNIT_ID";
    private static String TEST_AD_ID = "ca-app-pub-3940256099942544/1033173712";
    private static String MIDDLE_GAME_AD_ID = "YOUR_MIDDLE_GAME_AD_UNIT_ID";
    /**
     * Three separate preference files, all opened on the application context in onCreate and
     * exposed through getters.
     */
    SharedPreferences statPrefs, settingsPrefs, savedGamePrefs;
    AlertDialog dialog;
    Handler handler;
    private InterstitialAd mInterstitialAd;
    private InterstitialAd middleGameAd;
    /**
     * The difficulty tab selected in the stats dialog, restored from and saved to statPrefs.
     */
    private int statsChosenDifficulty;
    /**
     * Null whenever sound is off; every use checks for null first.
     */
    private SoundManager soundManager;
    private boolean soundOn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        handler = new Handler();
        MobileAds.initialize(this);
        settingsPrefs = getApplicationContext().getSharedPreferences("SETTINGS", Context.MODE_PRIVATE);
        savedGamePrefs = getApplicationContext().getSharedPreferences("SAVED_GAME", Context.MODE_PRIVATE);
        statPrefs = getApplicationContext().getSharedPreferences("STATS", Context.MODE_PRIVATE);

        statsChosenDifficulty = statPrefs.getInt(CHOSEN_DIFFICULTY, 0);
        soundOn = settingsPrefs.getBoolean(SOUND, true);

        // Settings are loaded before GameUtil.loadPackData, so GameSettings.difficulty is already
        // set; onDifficultySettingsChanged also reloads pack data only after changing the
        // difficulty.
        loadGameSettings();
        SavedGame.loadSavedGame(this);
        Stats.loadStats(this);
        GameUtil.loadPackData();

        // Only constructed here; its create() call comes from onResume, which always follows
        // onCreate.
        if (soundOn) {
            soundManager = new SoundManager(this);
        }

        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(AD_ID);

        middleGameAd = new InterstitialAd(this);
        middleGameAd.setAdUnitId(MIDDLE_GAME_AD_ID);
        // Ad loading is deferred by 2500 ms; a showAd before then finds nothing loaded and does
        // nothing.
        handler.postDelayed(this::loadAd, 2500);
    }

    @Override
    protected void onResume() {
        super.onResume();
        keepScreenOn();
        if (soundManager != null) {
            // Balanced by release() in onPause, so sound resources are held only while the
            // activity is in the foreground.
            soundManager.create();
        }
    }

    private void loadAd() {
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd.loadAd(adRequest);
        // Each ad reloads itself when closed, so another one can be ready for the next showAd.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                mInterstitialAd.loadAd(adRequest);
            }
        });

        middleGameAd.loadAd(new AdRequest.Builder().build());
        middleGameAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                AdRequest adRequest = new AdRequest.Builder().build();
                middleGameAd.loadAd(adRequest);
            }
        });
    }

    public void keepScreenOn() {
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public void stopKeepingScreenOn() {
        this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopKeepingScreenOn();
        if (soundManager != null) {
            soundManager.release();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops any pending loadAd or showAd runnables and detaches the ad listeners so they no
        // longer reference this activity.
        handler.removeCallbacksAndMessages(null);
        if (mInterstitialAd != null) {
            mInterstitialAd.setAdListener(null);
        }
        if (middleGameAd != null) {
            middleGameAd.setAdListener(null);
        }
    }

    /**
     * The parameter shadows the field of the same name; true selects the mid-game ad and false
     * selects the other one.
     */
    public void showAdWithDelay(boolean middleGameAd, long delay) {
        handler.postDelayed(() -> showAd(middleGameAd), delay);
    }

    public void showAd(boolean middleGameAd) {
        InterstitialAd ad;
        if (middleGameAd) {
            ad = this.middleGameAd;
        } else {
            ad = mInterstitialAd;
        }

        // If the ad is not loaded, the request is simply dropped, not queued.
        if (ad != null && ad.isLoaded()) {
            ad.show();
        }
    }

    private void loadGameSettings() {
        // The stored value is a Difficulty ordinal; the default 0 selects the first constant.
        GameSettings.difficulty = Difficulty.values()[settingsPrefs.getInt(GameSettings.DIFFICULTY_PREF, 0)];
        GameSettings.showFlipAndRotateButtons = settingsPrefs.getBoolean(GameSettings.SHOW_TRANSFORMATION_BUTTONS_PREF, true);
        GameSettings.showIdea = settingsPrefs.getBoolean(GameSettings.SHOW_IDEA_PREF, true);
    }

    /**
     * Returns false if the main view has not been laid out yet (width or height is 0), so the
     * caller can retry later; on success it writes every size into TriangleData.
     */
    public boolean loadTriangleSize() {
        View mainView = findViewById(R.id.mainView);

        if (mainView.getWidth() == 0 || mainView.getHeight() == 0) {
            return false;
        }

        TriangleData.LANDSCAPE = mainView.getWidth() > mainView.getHeight();
        // Cards take 25% of the height in landscape and 14% in portrait; a 2000 px portrait height
        // gives a 280 px card.
        float cardHeight = mainView.getHeight() * (TriangleData.LANDSCAPE ? 0.25f : 0.14f);
        TriangleData.CARD_SIZE = Math.round(cardHeight);

        float cardPadding = Util.convertDpToPixel(16f, this);
        // Continuing the example, if 16 dp converts to 32 px: width = round(248 / 2.5) = 99 and
        // height = round(√3·99/2) = 86, i.e. an equilateral triangle.
        TriangleData.TRIANGLE_WIDTH = Math.round((cardHeight - cardPadding) / 2.5f);
        TriangleData.TRIANGLE_HEIGHT = (int) Math.round(Math.sqrt(3) * TriangleData.TRIANGLE_WIDTH / 2);
        // Two triangle rows are stacked, and the leftover height is split evenly above and below:
        // round((280 − 172) / 2) = 54.
        TriangleData.CARD_VERTICAL_PADDING = Math.round((cardHeight - TriangleData.TRIANGLE_HEIGHT * 2) / 2);
        return true;
    }


    public void showSettingsDialog() {
        // Settings and stats share one dialog field, so opening either one first dismisses
        // whichever is showing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        SettingsView settingsView = (SettingsView) LayoutInflater.from(this).inflate(R.layout.settings_dialog, null);
        settingsView.init(this);
        dialog = new AlertDialog.Builder(this)
                .setView(settingsView)
                .setOnDismissListener(dialogInterface -> dialog = null)
                .create();
        dialog.show();
    }

    public void showStatsDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        StatsView statsView = (StatsView) LayoutInflater.from(this).inflate(R.layout.stats_dialog, null);
        statsView.init(this);
        dialog = new AlertDialog.Builder(this)
                .setView(statsView)
                .setOnDismissListener(dialogInterface -> dialog = null)
                .setPositiveButton(R.string.back, (dialogInterface, which) -> {
                    playSound(SoundManager.SoundType.CLICK);
                })
                .create();
        dialog.show();
    }

    public void onDifficultySettingsChanged(int difficulty) {
        // Selecting the current difficulty is a no-op: no sound, no pack reload, no write.
        if (difficulty != GameSettings.difficulty.ordinal()) {
            playSound(SoundManager.SoundType.SWITCH);
            GameSettings.difficulty = Difficulty.values()[difficulty];
            GameUtil.loadPackData();
            settingsPrefs.edit().putInt(GameSettings.DIFFICULTY_PREF, difficulty).apply();
        }
    }

    /**
     * Unlike the difficulty callback, this one has no equality check, so the switch sound plays on
     * every call.
     */
    public void onTransformationButtonSettingsChanged(boolean showTransformationButtons) {
        playSound(SoundManager.SoundType.SWITCH);
        GameSettings.showFlipAndRotateButtons = showTransformationButtons;
        settingsPrefs.edit().putBoolean(GameSettings.SHOW_TRANSFORMATION_BUTTONS_PREF, showTransformationButtons).apply();
    }

    public void onIdeaSettingsChanged(boolean showIdea) {
        playSound(SoundManager.SoundType.SWITCH);
        GameSettings.showIdea = showIdea;
        settingsPrefs.edit().putBoolean(GameSettings.SHOW_IDEA_PREF, showIdea).apply();
    }

    public void onSoundSettingsChanged(boolean soundOn) {
        if (soundOn != this.soundOn) {
            // The sound plays before the state changes. When turning sound on, soundManager is
            // still null, so nothing plays; when turning it off, the old manager plays the click
            // just before it is released.
            playSound(SoundManager.SoundType.SWITCH);
            this.soundOn = soundOn;
            if (this.soundOn) {
                soundManager = new SoundManager(this);
                // create() is called here directly because onResume has already run for the
                // current foreground session.
                soundManager.create();
            } else {
                if (soundManager != null) {
                    soundManager.release();
                    soundManager = null;
                }
            }
            settingsPrefs.edit().putBoolean(SOUND, this.soundOn).apply();
        }
    }

    /**
     * Persisted so the stats dialog reopens on the same difficulty after a restart.
     */
    public void setStatsChosenDifficulty(int difficulty) {
        this.statsChosenDifficulty = difficulty;
        statPrefs.edit().putInt(CHOSEN_DIFFICULTY, statsChosenDifficulty).apply();
    }

    public int getStatsChosenDifficulty() {
        return statsChosenDifficulty;
    }

    public SharedPreferences getSavedGamePrefs() {
        return savedGamePrefs;
    }

    public SharedPreferences getStatPrefs() {
        return statPrefs;
    }

    public boolean isSoundOn() {
        return soundOn;
    }

    @Override
    public void playSound(SoundManager.SoundType type) {
        // Sound off means soundManager is null, so this does nothing.
        if (soundManager != null) {
            soundManager.playSoundEffect(type);
        }
    }
}
