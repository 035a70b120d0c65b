/*
 * Declares a single playback call for SoundManager's sound types.
 */
package hu.miridex.triangles.sound;

public interface SoundPlayer {
    void playSound(SoundManager.SoundType sound);
}
