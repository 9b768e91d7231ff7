/*
 * Mutable holder for one slider entry: name, image URL, position, value and bounds. The
 * constructor always overwrites the random initial value with its own value argument.
 */
package com.lordavia.musictracker.slider;

import android.graphics.Rect;

public final class SliderEntity {
    public int position;
    public String imageUrl;
    public Rect bounds;
    public String name;
    public float value = (float) Math.random();
    public SliderEntity(String name, String imageUrl, int position, float value) {
        this.name = name;
        this.imageUrl = imageUrl;
        this.value = value;
        this.position = position;
    }

    public float getValue() {
        return value;
    }
}
