/*
 * Holds one library track as a fixed pair of music id and metadata; both fields are final and set
 * only by the constructor.
 */
package com.android.uamp.library;

import android.support.v4.media.MediaMetadataCompat;

/**
 * One track of the library: its music id and its metadata.
 */
class MediaEntry {
    final String musicId;
    final MediaMetadataCompat metadata;

    MediaEntry(String musicId, MediaMetadataCompat metadata) {
        this.musicId = musicId;
        this.metadata = metadata;
    }
}
