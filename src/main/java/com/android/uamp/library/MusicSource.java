/*
 * Adds to the playback host an iterator of track metadata, which the library drains and caches by
 * media id.
 */
package com.android.uamp.library;

import android.support.v4.media.MediaMetadataCompat;

import com.android.uamp.PlaybackHost;

import java.util.Iterator;

public interface MusicSource extends PlaybackHost {
    Iterator<MediaMetadataCompat> getMetadataIterator();
}
