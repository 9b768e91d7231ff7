package com.lordavia.musictracker.component.fragment;

import com.lordavia.musictracker.dblib.Mix;

/**
 * Receives a saved mix; isNew is set when it was just created.
 */
public interface MixChangeListener {

    void onMixChanged(Mix mix, boolean isNew);
}
