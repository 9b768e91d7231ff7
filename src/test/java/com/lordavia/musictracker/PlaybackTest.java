/*
 * Drives playback of the main page's mix and checks the MediaPlayers that AppHost records in the
 * order they were created. Playback is driven by the play button, by custom actions sent through
 * the media controller, and by the media play/pause key. The checks cover how many players exist,
 * their left volumes and whether they are playing. sendCustomAction puts its source string in a
 * bundle under "__SOURCE__" and settles the app, so the service has acted before the asserts run.
 * The second test makes one sound's data source throw on load, then checks that every recorded
 * player ends in the released state.
 */
package com.lordavia.musictracker;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.KeyEvent;
import android.widget.Button;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.MusicStoreImpl;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.dblib.Sound;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.noise.NoiseRepository;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Playing the main page's mix through MusicService: one player per noise, at its volume.
 */
public class PlaybackTest extends AppTestBase {

    /**
     * The index follows creation order, because AppHost's create listener appends each new player;
     * the shadow exposes the volume last set on it.
     */
    private ShadowMediaPlayer player(int index) {
        return shadowOf(host.players.get(index));
    }

    /**
     * The action reaches the session callback through MediaSessionHost's Transport shadow, which
     * posts it; settle then runs the looper, so the action has been handled by the time this
     * returns.
     */
    private void sendCustomAction(String action, String source) {
        Bundle bundle = new Bundle();
        bundle.putString("__SOURCE__", source);
        MediaControllerCompat.getMediaController(activity).getTransportControls().sendCustomAction(action, bundle);
        AppHost.settle();
    }

    @Test
    public void playPauseAndResumeTheStartingMix() {
        Button play = view(R.id.play_pause);
        click(R.id.play_pause);
        waitFor(400);

        // The starting page holds the first asset mix, fire at 0.7 and birds at 0.4.
        assertEquals(2, host.players.size());
        assertEquals(0.7f, player(0).getLeftVolume(), 1e-6);
        assertEquals(0.4f, player(1).getLeftVolume(), 1e-6);
        assertTrue(host.players.get(0).isPlaying() && host.players.get(1).isPlaying());
        assertEquals(activity.getString(R.string.stop), play.getText().toString());

        // Sources read code#volume, and VolumePanelTest shows the starting mix as "21#0.7,13#0.4",
        // so code 13 is the player at index 1, here lowered from 0.4 to 0.1.
        sendCustomAction("com.android.uamp.noise.VOLUME", "13#0.10");
        assertEquals(0.1f, player(1).getLeftVolume(), 1e-6);
        // REMOVE takes a code alone; removing 21 stops the first player but leaves the second one
        // playing.
        sendCustomAction("com.android.uamp.noise.REMOVE", "21");
        assertFalse(host.players.get(0).isPlaying());
        assertTrue(host.players.get(1).isPlaying());

        // A second click pauses both players and turns the button label back to play.
        click(R.id.play_pause);
        assertFalse(host.players.get(0).isPlaying() || host.players.get(1).isPlaying());
        assertEquals(activity.getString(R.string.play), play.getText().toString());

        // The media key goes through the activity rather than the button. The player count stays
        // at two, so resuming reuses the existing players instead of creating new ones.
        activity.onKeyDown(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE));
        waitFor(100);
        assertEquals(activity.getString(R.string.stop), play.getText().toString());
        assertEquals(2, host.players.size());
        assertTrue(host.players.get(0).isPlaying() && host.players.get(1).isPlaying());
    }

    @Test
    public void aMixWhoseSoundCannotBeReadReleasesThePlayersItLeft() {
        // Playback starts first, so the two players of the starting mix exist before the broken
        // mix is played.
        click(R.id.play_pause);
        waitFor(400);
        // A sound from the device's music, saved before its file was deleted.
        Sound gone = new Sound();
        gone.setSourceUri("file:///sdcard/Music/gone.mp3");
        MusicStoreImpl.getInstance(activity).insertNoise(gone);
        // The sound is read back from the store so that it carries the code the store gave it,
        // which the MixItem below needs.
        Noise saved = MusicStoreImpl.getInstance(activity).getAllNoises().get(0);
        NoiseRepository.getInstance().addNoise(saved);
        // From here on, a player given this data source throws this IOException, standing for a
        // file deleted from the device.
        ShadowMediaPlayer.addException(DataSource.toDataSource("file:///sdcard/Music/gone.mp3"), new IOException("deleted"));
        Mix mix = new Mix("Gone");
        mix.setItems(Collections.singletonList(new MixItem(saved.getCode(), 0.5f)));
        activity.playMix(mix);
        waitFor(400);

        // The list still holds two players, and each must be in END, the state of a released
        // MediaPlayer, so the players of the earlier mix are released as well.
        assertEquals(2, host.players.size());
        for (MediaPlayer player : host.players) {
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }
    }
}
