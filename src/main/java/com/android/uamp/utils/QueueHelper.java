/*
 * Turns the library's track lists into session queue items, numbering each by its position, and
 * finds or checks positions within such a queue.
 */
package com.android.uamp.utils;

import android.os.Bundle;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.android.uamp.library.MediaLibrary;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds play queues from the library's tracks.
 */
public class QueueHelper {

    public static MediaSessionCompat.QueueItem createQueueItem(long queueId, MediaMetadataCompat metadata) {
        // The queue id is just the number stored with the description; toQueue passes positions 0,
        // 1, 2 and so on.
        return new MediaSessionCompat.QueueItem(metadata.getDescription(), queueId);
    }

    /**
     * Returns -1 when no item of the queue has the media id.
     */
    public static int getMusicIndexOnQueue(Iterable<MediaSessionCompat.QueueItem> queue, String mediaId) {
        // Positions are counted while iterating, since an Iterable has no index; a match on the
        // third item returns 2.
        int index = 0;
        for (MediaSessionCompat.QueueItem item : queue) {
            // equals is called on mediaId, so a null mediaId throws; an item whose media id is
            // null simply does not match.
            if (mediaId.equals(item.getDescription().getMediaId())) {
                return index;
            }
            index++;
        }
        return -1;
    }

    public static List<MediaSessionCompat.QueueItem> getRandomQueue(MediaLibrary library) {
        return toQueue(library.getShuffledMetadata());
    }

    public static List<MediaSessionCompat.QueueItem> getPlayingQueue(MediaLibrary library) {
        return toQueue(library.getMetadataList());
    }

    /**
     * Only the title is searched; extras are not read.
     */
    public static List<MediaSessionCompat.QueueItem> getPlayingQueueFromSearch(String query, Bundle extras, MediaLibrary library) {
        return toQueue(library.searchByTitle(query));
    }

    public static boolean isIndexPlayable(int index, List<MediaSessionCompat.QueueItem> queue) {
        // A null queue is simply not playable; on a three-item queue index 3 is false and index 2
        // is true.
        return queue != null && index >= 0 && index < queue.size();
    }

    private static List<MediaSessionCompat.QueueItem> toQueue(Iterable<MediaMetadataCompat> tracks) {
        List<MediaSessionCompat.QueueItem> queue = new ArrayList<>();
        for (MediaMetadataCompat track : tracks) {
            // The size before the add is the new item's position, so ids run 0, 1, 2 in track
            // order.
            queue.add(createQueueItem(queue.size(), track));
        }
        return queue;
    }
}
