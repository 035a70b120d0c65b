/*
 * Drives the started activity through the harness and reads its private sound manager and ad
 * fields by reflection. The sound test marks every sample loaded on the shadow SoundPool and
 * checks that clicks and playSound reach it. It then turns the settings dialog's switch off and
 * on, expecting playback to stop and a new pool to appear. The ad test restores a saved game and
 * sets the round counter so the next good combination is the sixth. It counts shown ads by the log
 * lines that InterstitialAd.show writes under its tag.
 */
package hu.miridex.triangles.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.SoundPool;

import androidx.appcompat.widget.SwitchCompat;

import com.google.android.gms.ads.InterstitialAd;

import hu.miridex.triangles.AppHarness;
import hu.miridex.triangles.R;
import hu.miridex.triangles.sound.SoundManager.SoundType;

import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.util.ReflectionHelpers;

/** Sounds through SoundPool while sound is on, and the interstitial ads through the stand-in. */
public class SoundAndAdsTest extends AppHarness {

    private SoundPool soundPool() throws InterruptedException {
        // The sound manager and its pool need not exist right after start, so this waits until
        // both fields are non-null before returning the pool.
        waitFor(() -> ReflectionHelpers.getField(activity, "soundManager") != null
                && ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "soundManager"), "mySoundPool") != null);
        return ReflectionHelpers.getField(ReflectionHelpers.getField(activity, "soundManager"), "mySoundPool");
    }

    @Test
    public void everyEventPlaysItsSampleWhileSoundIsOn() throws Exception {
        start();
        SoundPool pool = soundPool();
        ShadowSoundPool sounds = shadowOf(pool);
        for (SoundType type : SoundType.values()) {
            // The playSound checks below need every sample to count as loaded, so each sample's
            // load is reported as successful first.
            sounds.notifyResourceLoaded(type.getWavResourceId(), true);
            assertTrue(type.isLoaded());
        }

        // Opening settings is expected to play the click sample exactly once, with 0.35 as its
        // left volume.
        click(R.id.settingsButton);
        List<ShadowSoundPool.Playback> clicks = sounds.getResourcePlaybacks(R.raw.click);
        assertEquals(1, clicks.size());
        assertEquals(0.35f, clicks.get(0).leftVolume, 0f);
        for (SoundType type : SoundType.values()) {
            activity.playSound(type);
            assertTrue(type.name(), sounds.wasResourcePlayed(type.getWavResourceId()));
        }

        // The switch is in the settings dialog opened above, and turning it off is expected to
        // drop the sound manager entirely.
        SwitchCompat soundSwitch = dialog().findViewById(R.id.soundSwitch);
        soundSwitch.setChecked(false);
        assertNull(ReflectionHelpers.getField(activity, "soundManager"));
        // Earlier playbacks are cleared so the checks below see only calls made while sound is
        // off.
        sounds.clearPlayed();
        for (SoundType type : SoundType.values()) {
            activity.playSound(type);
            assertFalse(sounds.wasResourcePlayed(type.getWavResourceId()));
        }

        // Turning sound back on stores true under "sound" in SETTINGS and builds a new pool
        // instead of reusing the one read above.
        soundSwitch.setChecked(true);
        assertTrue(prefs("SETTINGS").getBoolean("sound", false));
        assertNotSame(pool, soundPool());
    }

    private InterstitialAd ad(String field) {
        return ReflectionHelpers.getField(activity, field);
    }

    /**
     * InterstitialAd.show logs "shown " plus the ad unit id under this tag, so each log item is
     * one shown ad.
     */
    private List<ShadowLog.LogItem> shownAds() {
        return ShadowLog.getLogsForTag("InterstitialAd");
    }

    @Test
    public void interstitialsLoadAfterStartShowEverySixthCombinationAndReload() throws Exception {
        // Stores a game with GameTest's fixed cards so that openGame has a game to continue.
        storeSavedGame(10, GameTest.FULL, new int[][]{GameTest.ONE_1, GameTest.TWO_01, GameTest.THREE}, GameTest.FULL_COLUMNS);
        start();
        assertTrue(ad("mInterstitialAd").isLoaded());
        assertTrue(ad("middleGameAd").isLoaded());

        openGame();
        // five good combinations were made before this one
        ((GameFragment) currentFragment()).roundCount = 5;
        // With roundCount at 5, this good combination is the sixth, the one expected to show the
        // middle-game ad.
        buildGoodCombination();
        click(R.id.checkButton);
        // No ad has shown 4500 ms after the check, and exactly one has by 6500 ms.
        idle(4500);
        assertTrue(shownAds().isEmpty());
        idle(2000);

        assertEquals(1, shownAds().size());
        assertEquals("shown YOUR_MIDDLE_GAME_AD_UNIT_ID", shownAds().get(0).msg);
        // show clears loaded, so loaded here means the ad was loaded again after it closed, and
        // the round counter restarts from 0.
        assertTrue(ad("middleGameAd").isLoaded());
        assertEquals(0, ((GameFragment) currentFragment()).roundCount);
    }
}
