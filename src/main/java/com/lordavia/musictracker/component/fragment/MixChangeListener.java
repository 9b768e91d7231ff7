package com.lordavia.musictracker.component.fragment;

import com.lordavia.musictracker.dblib.Mix;

/**
 * Receives a changed mix together with the caller's increased flag.
 */
public interface MixChangeListener {

    void onMixChanged(Mix mix, boolean increased);
}
