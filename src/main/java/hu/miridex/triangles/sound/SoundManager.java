/*
 * Loads every SoundType's raw resource into a SoundPool on a background task and plays loaded
 * sounds at a fixed volume per type. create() starts the task, which builds the pool, registers
 * this manager as load listener and stores each returned sample id on its enum constant.
 * onLoadComplete then marks the matching constant loaded, and playSoundEffect plays only pooled,
 * loaded sounds. release() drops the pool. Ids and loaded flags live on the shared enum constants,
 * not on a manager instance.
 */
package hu.miridex.triangles.sound;

import android.content.Context;
import android.media.SoundPool;
import android.os.AsyncTask;
import android.util.Log;

import hu.miridex.triangles.R;

import java.lang.ref.WeakReference;

public class SoundManager implements SoundPool.OnLoadCompleteListener {

    SoundPool mySoundPool;
    /**
     * Held weakly so the manager does not keep the context alive; if it has been collected,
     * loading is skipped.
     */
    WeakReference<Context> contextRef;

    public SoundManager(Context context) {
        contextRef = new WeakReference<>(context);
    }

    public void playSoundEffect(SoundType sound) {
        // Returns silently before the load task has built the pool, or after release().
        if ( mySoundPool == null ) {
            return;
        }
        try {
            // The flag is set only by onLoadComplete on success, so sounds still loading or failed
            // to load are skipped.
            if (sound.isLoaded()) {
                float soundVolume = sound.getVolume();
                // Same volume on both channels, priority 0, no loop, normal rate.
                mySoundPool.play(sound.getMySoundId(), soundVolume, soundVolume, 0, 0, 1.0f);
            }
        } catch ( Exception e ) {
            Log.d("DEBUG", "Error while playing sound: " + e.getMessage());
        }
    }

    public void create() {
        SoundLoadTask loadTask = new SoundLoadTask(this);
        // Loading runs off the caller's thread, which also assigns the pool field.
        loadTask.execute();
    }

    public void release() {
        if ( mySoundPool != null ) {
            mySoundPool.release();
            mySoundPool = null;
        }
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        // SoundPool reports success as status 0.
        if ( status == 0 ) {
            SoundType sound = SoundType.getSoundWithId(sampleId);
            if ( sound != null ) {
                sound.setLoaded(true);
            }
        } else {
            Log.d("DEBUG", "Error while loading sound "+sampleId+", status "+status);
        }
    }

    public enum SoundType {

        BONUS, CLICK, CORRECT, DUMP, FLIP, GAVE_UP, IDEA, NOTI, NOTI_2, PLACE, POP, SLIDE, SWITCH, WARNING, WIN, WRONG;

        /**
         * Sample id returned by SoundPool.load; 0 until the load task assigns it.
         */
        int mySoundId;
        boolean loaded;

        /**
         * Linear scan returning the first constant whose id matches, or null if none does.
         */
        public static SoundType getSoundWithId(int id) {
            SoundType[] types = SoundType.values();
            for (SoundType type : types) {
                if (type.getMySoundId() == id) {
                    return type;
                }
            }
            return null;
        }

        public boolean isLoaded() {
            return loaded;
        }

        public void setLoaded(boolean loaded) {
            this.loaded = loaded;
        }

        public void setMySoundId(int mySoundId) {
            this.mySoundId = mySoundId;
        }

        public int getMySoundId() {
            return mySoundId;
        }

        /**
         * For example, IDEA plays at 0.12, while WIN falls to the default 0.6.
         */
        public float getVolume() {
            switch ( this ) {
                case IDEA: return 0.12f;
                case PLACE: case NOTI_2: case CLICK: case BONUS: return 0.35f;
                case FLIP: case NOTI: case SWITCH: return 0.40f;
                default: return 0.6f;
            }
        }

        /**
         * Every constant has its own case, so the default 0 is not reached for the current
         * constants.
         */
        public int getWavResourceId() {
            switch (this) {
                case IDEA:
                    return R.raw.idea;
                case PLACE:
                    return R.raw.place;
                case NOTI_2:
                    return R.raw.noti_2;
                case CLICK:
                    return R.raw.click;
                case BONUS:
                    return R.raw.bonus;
                case FLIP:
                    return R.raw.flip;
                case NOTI:
                    return R.raw.noti;
                case SWITCH:
                    return R.raw.switch_sound;
                case CORRECT:
                    return R.raw.correct;
                case DUMP:
                    return R.raw.dump;
                case GAVE_UP:
                    return R.raw.gave_up;
                case POP:
                    return R.raw.pop_small;
                case SLIDE:
                    return R.raw.slide;
                case WARNING:
                    return R.raw.warning;
                case WIN:
                    return R.raw.win;
                case WRONG:
                    return R.raw.wrong;
                default: return 0;
            }
        }

    }

    /**
     * Static, with a weak reference, so a pending task does not strongly hold the manager or its
     * context.
     */
    static class SoundLoadTask extends AsyncTask<Void, Void, Void> {
        WeakReference<SoundManager> soundManagerRef;

        SoundLoadTask(SoundManager manager) {
            soundManagerRef = new WeakReference<>(manager);
        }

        @Override
        protected Void doInBackground(Void... params) {
            SoundManager manager = soundManagerRef.get();
            // Both the manager and its context must still be reachable, or nothing is built.
            Context context = manager == null ? null : manager.contextRef.get();
            if ( manager != null && context != null ) {
                // At most three streams play at once.
                manager.mySoundPool = new SoundPool.Builder()
                                        .setMaxStreams(3)
                                        .build();
                // Registered before any load call, so completion callbacks reach this manager.
                manager.mySoundPool.setOnLoadCompleteListener(manager);
                SoundType[] types = SoundType.values();
                for ( SoundType type : types ) {
                    // The field is re-read each pass, so a release() from another thread stops
                    // further loads through the break.
                    SoundPool pool = manager.mySoundPool;
                    if ( pool != null && type != null ) {
                        // Priority 1; the returned id is what onLoadComplete later matches.
                        type.setMySoundId(pool.load(context, type.getWavResourceId(), 1));
                    } else {
                        break;
                    }
                }
            }
            return null;
        }
    }

}
