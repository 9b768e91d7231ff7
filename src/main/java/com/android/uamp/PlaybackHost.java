/*
 * Declares one lookup from an integer id to its Noise, for implementers to supply.
 */
package com.android.uamp;

import com.lordavia.musictracker.dblib.Noise;

/**
 * Turns a noise code into its Noise, for the music sources and the playback.
 */
public interface PlaybackHost {
    Noise getItem(int id);
}
