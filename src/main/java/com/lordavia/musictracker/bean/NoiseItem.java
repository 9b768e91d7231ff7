/*
 * Selectable list item that extends ItemBase and carries a single Noise through a setter and a
 * getter.
 */
package com.lordavia.musictracker.bean;

import com.lordavia.musictracker.dblib.Noise;

public class NoiseItem extends ItemBase{
    private Noise noise;

    public void setNoise(Noise noise) {
        this.noise = noise;
    }

    public Noise getNoise() {
        return noise;
    }
}
