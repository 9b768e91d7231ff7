/*
 * Receives an entity position and value; onValueChangeFinished fires when a drag ends.
 */
package com.lordavia.musictracker.slider;

public interface OnValueChangedListener {
    void onValueChanged(int position, float value);
    void onValueChangeFinished(int position, float value);
}
