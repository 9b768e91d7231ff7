/*
 * Sends sounds to the media service and remembers the last played source. playWithAction wraps a
 * Sound's metadata in a bundle and sends it as a custom action through the current activity's
 * media controller. It then stores the sound's source URI in default shared preferences, where
 * getPlayingSource reads it back. One shared instance holds the activity most recently passed to
 * getInstance.
 */
package com.lordavia.musictracker.playback;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;

import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.util.MediaUtils;

public class PlayController {
    private static PlayController instance = null;
    /**
     * Used both to find the media controller and as the context for shared preferences; each
     * getInstance call replaces it.
     */
    private FragmentActivity activity;

    public PlayController(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * One controller for the life of the process; each call points it at the activity passed, so
     * a recreated activity replaces the destroyed one.
     */
    public static PlayController getInstance(FragmentActivity activity) {
        if (instance == null) {
            instance = new PlayController(activity);
        }
        instance.activity = activity;
        return instance;
    }

    /**
     * Returns an empty string until a source has been stored.
     */
    public String getPlayingSource() {
        return PreferenceManager.getDefaultSharedPreferences(activity).getString("pref_playing_source", "");
    }

    public void play(Sound sound) {
        playWithAction("com.android.uamp.PLAY_NOW", sound);
    }

    public void setPlayingSource(String source) {
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("pref_playing_source", source).apply();
    }

    /**
     * A null sound does nothing. The metadata travels under the ARGS_ITEM key, and the source is
     * saved whether or not a media controller is attached.
     */
    public void playWithAction(final String action, Sound sound) {
        if(sound != null) {
            MediaMetadataCompat metadata = MediaUtils.buildMetadata(sound);

            Bundle bundle = new Bundle();
            bundle.putParcelable("ARGS_ITEM", metadata);
            MediaControllerCompat mediaController = MediaControllerCompat.getMediaController(activity);
            if (mediaController != null) {
                mediaController.getTransportControls().sendCustomAction(action, bundle);
            }
            setPlayingSource(sound.getSourceUri());
        }
    }
}
