package com.lordavia.musictracker.component.fragment;

import com.lordavia.musictracker.dblib.Noise;

import java.util.List;

/**
 * 音量改变的回调接口
 */
public interface VolumeListener {
    void onVolumeChanged(int index, float volume);

    void onVolumeSelected(int index);

    /**
     * Receives the chosen noises at once; isReplace is set when they replace the selected one.
     */
    void onSoundsChanged(List<Noise> noises, boolean isReplace);

    void onVolumeUpdated(int index, float volume);
}
