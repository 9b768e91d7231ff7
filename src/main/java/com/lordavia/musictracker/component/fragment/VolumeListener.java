package com.lordavia.musictracker.component.fragment;

import com.lordavia.musictracker.dblib.Noise;

import java.util.List;

/**
 * 音量改变的回调接口
 */
public interface VolumeListener {
    void onVolumeChanged(int productId, float volume);

    void onVolumeSelected(int productId);

    /**
     * Receives the whole current noise list at once, with isPlay carrying the playing state.
     */
    void onSoundsChanged(List<Noise> noise, boolean isPlay);

    void onVolumeUpdated(int index, float volume);
}
