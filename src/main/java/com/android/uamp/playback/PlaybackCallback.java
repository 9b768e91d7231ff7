package com.android.uamp.playback;

/**
 * What the music service reports to the application about the sleep timer. The stopped flag
 * stays raised from stopPlayback until clearStopped.
 */
public interface PlaybackCallback {
    void stopPlayback();

    void updateProgress(long currentSeconds, long totalSeconds);

    void releasePlayer();

    boolean isStopped();

    void clearStopped();
}
