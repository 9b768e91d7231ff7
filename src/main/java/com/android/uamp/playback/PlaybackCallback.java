/*
 * Declares the calls the service makes on the application: progress on each timer tick, stop when
 * the timer finishes, release when it is cancelled.
 */
package com.android.uamp.playback;

/**
 * What the music service reports to the application about the sleep timer. The stopped flag
 * stays raised from stopPlayback until clearStopped.
 */
public interface PlaybackCallback {
    void stopPlayback();

    /**
     * The sleep timer's length and the time it has left, in milliseconds.
     */
    void updateProgress(long timerMillis, long remainingMillis);

    void releasePlayer();

    boolean isStopped();

    void clearStopped();
}
