package com.android.uamp.playback;

import android.support.v4.media.session.MediaSessionCompat;

/**
 * Interface that defines an audio playback.
 */
public interface Playback {

    /**
     * This interface is an abstraction that allows the implementer to notify important
     * playback events.
     */
    interface Callback {
        /**
         * LocalPlayback passes PlaybackStateCompat STATE_* values.
         */
        void onPlaybackStatusChanged(int state);

        void onError(String error);
    }

    int getState();

    void setState(int state);

    void play(MediaSessionCompat.QueueItem item);

    void setCallback(Callback callback);

    /**
     * Pauses the player for one source uri.
     */
    void stop(String sourceUri);

    /**
     * Sets the volume of one source's player.
     */
    void setVolume(String sourceUri, float volume);

    /**
     * LocalPlayback reads this flag as whether to notify the callback, and always releases its
     * players.
     */
    void stopPlayback(boolean releaseMediaPlayer);

    boolean isLocal();

    void setDucking(boolean ducking);

    boolean isPlaying();

    long getCurrentPosition();

    void pause();
}
