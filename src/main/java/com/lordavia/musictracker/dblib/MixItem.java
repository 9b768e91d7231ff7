package com.lordavia.musictracker.dblib;

/**
 * Pairs a sound index with a volume as one entry of a mix, matching the _index and volume columns
 * of t_mix_noise.
 */
public class MixItem {
    private int index;
    private float volume;

    public MixItem() {
    }

    public MixItem(int index, float volume) {
        this.index = index;
        this.volume = volume;
    }

    public int getIndex() {
        return this.index;
    }

    public void setVolume(float volume) {
        this.volume = volume;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public float getVolume() {
        return this.volume;
    }
}
