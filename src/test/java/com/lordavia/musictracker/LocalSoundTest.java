/*
 * Covers picking a sound from the device's music library: the top fan slot opens the chooser, its
 * row 0 opens LocalSoundFragment, and the chosen song goes into the store as a noise. Each test
 * installs DeviceMusicProvider for the song list, and what happens depends on whether the read
 * permission is granted before the chooser opens.
 */
package com.lordavia.musictracker;

import android.Manifest;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.lordavia.musictracker.adapter.NoiseAdapter;
import com.lordavia.musictracker.component.fragment.NoiseChooseFragment;
import com.lordavia.musictracker.dblib.MusicStoreImpl;
import com.lordavia.musictracker.dblib.Noise;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.host.DeviceMusicProvider;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.util.DataSource;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * A sound from the device's music joins the chooser's custom slot and plays in a mix.
 */
public class LocalSoundTest extends AppTestBase {

    private RecyclerView list(String tag) {
        // Fails with an exception if no fragment has that tag.
        return activity.getSupportFragmentManager().findFragmentByTag(tag).getView().findViewById(R.id.list);
    }

    private NoiseChooseFragment openCustomSlot() throws InterruptedException {
        NoiseChooseFragment chooser = MainPageTest.tapTopSlot(this, "NoiseChooseFragment");
        // Tapping row 0 opens the song list; the wait lets that page come up.
        list("NoiseChooseFragment").findViewHolderForAdapterPosition(0).itemView.performClick();
        waitFor(300);
        return chooser;
    }

    @Test
    public void aChosenSongIsSavedSelectedAndPlayed() throws InterruptedException {
        // Granting before the chooser opens lets the song list fill as soon as it appears.
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        DeviceMusicProvider music = DeviceMusicProvider.install();
        // The two songs differ in every field; the meadow one is the one picked later.
        music.add("7", "Ann", "Harbour", "/sdcard/Music/harbour.mp3", 200000L, "Coast", 3L, 1700000200L);
        music.add("4", "Bob", "Meadow", "/sdcard/Music/meadow.mp3", 90000L, "Fields", 2L, 1700000100L);
        openCustomSlot();

        RecyclerView songs = list("LocalSoundFragment");
        assertEquals(2, songs.getAdapter().getItemCount());
        // Row 1 holds the meadow song, as the saved source uri below shows.
        songs.findViewHolderForAdapterPosition(1).itemView.performClick();
        AppHost.settle();
        activity.getSupportFragmentManager().findFragmentByTag("LocalSoundFragment").getView().findViewById(R.id.btn_next).performClick();
        waitFor(300);

        List<Noise> saved = MusicStoreImpl.getInstance(activity).getAllNoises();
        assertEquals(1, saved.size());
        assertEquals("file:///sdcard/Music/meadow.mp3", saved.get(0).getSourceUri());
        int code = saved.get(0).getCode();
        NoiseAdapter adapter = (NoiseAdapter) list("NoiseChooseFragment").getAdapter();
        // The new noise's code, the row id plus 100 per MusicStoreTest, is selected in the chooser
        // and remembered in preferences.
        assertEquals(code, adapter.getSelectedSounds().get(0).getCode());
        assertEquals(code, PreferenceManager.getDefaultSharedPreferences(activity).getInt("pref_key_last_noise_index", -1));

        activity.getSupportFragmentManager().findFragmentByTag("NoiseChooseFragment").getView().findViewById(R.id.btn_next).performClick();
        waitFor(400);
        boolean played = false;
        // Several players can exist at once, so the test only needs one of them playing the chosen
        // file.
        for (android.media.MediaPlayer player : host.players) {
            played |= player.isPlaying() && shadowOf(player).getDataSource().equals(DataSource.toDataSource("file:///sdcard/Music/meadow.mp3"));
        }
        assertTrue(played);
    }

    @Test
    public void theReadPermissionIsAskedForAndItsAnswerHandled() throws InterruptedException {
        DeviceMusicProvider.install().add("7", "Ann", "Harbour", "/sdcard/Music/harbour.mp3", 200000L, "Coast", 3L, 1700000200L);
        openCustomSlot();
        // Without the grant, opening the slot asks for the read permission with request code 99
        // and the list stays empty.
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(99, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(0, list("LocalSoundFragment").getAdapter().getItemCount());

        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result callback is invoked by hand, as the system would after the user answers; once
        // granted, the list is loaded.
        activity.onRequestPermissionsResult(99, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        AppHost.settle();
        assertEquals(1, list("LocalSoundFragment").getAdapter().getItemCount());

        // A denial shows a dialog whose positive button opens this app's details screen in system
        // settings.
        activity.onRequestPermissionsResult(99, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }
}
