/*
 * Declares what fragments may ask of their host activity: page and back stack navigation, showing
 * panels and pickers, mix and sound playback, the playing source, and the sleep timer.
 * MainActivity defines methods with these signatures.
 */
package com.lordavia.musictracker.component;

import android.support.v4.app.Fragment;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.Sound;

public interface MainCallbacks {
    void goBack();

    void startSleepTimer(long startTime, long endTime);

    void addPage(Fragment fragment, String tag);

    void updateMix(Mix mix, boolean isNew);

    void showVolumeChange(String label);

    void playInFragment(String label, Sound sound);

    boolean playMix(Mix mix);

    void popAllBackStack();

    void setPlayingSource(String source);

    boolean playMixWithSource(Mix mix, boolean silent);

    void showGetMore();

    void showNoiseChooser();

    void showOptions();

    void showCombines();

    void showLocalSounds();
}
