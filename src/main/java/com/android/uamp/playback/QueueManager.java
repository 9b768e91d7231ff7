/*
 * Holds the now-playing list of session queue items and the index of the current one, and keeps
 * them in step with the media library, which stores the items and their metadata. Every queue
 * replacement goes through setQueue, which resets the index from a start media id and, after the
 * first call, reports the new list through QueueCallback.onQueueChanged. Adding and removing items
 * also update the library and notify the callback. updateMetadata reports the current item's
 * metadata, or that there is none, and skipQueuePosition moves the index according to repeatMode.
 */
package com.android.uamp.playback;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;

import com.android.uamp.R;
import com.android.uamp.utils.LogUtils;
import com.android.uamp.utils.MediaIdHelper;
import com.android.uamp.utils.QueueHelper;
import com.android.uamp.library.MediaLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/**
 * Simple data provider for queues. Keeps track of a current queue and a current index in the
 * queue. Also provides methods to set the current queue based on common queries, relying on a
 * given MediaLibrary to provide the actual media metadata.
 */
public class QueueManager {
    private static final String TAG = LogUtils.makeLogTag(QueueManager.class);

    private MediaLibrary musicProvider;
    private QueueCallback callback;
    private Resources resources;

    // "Now playing" queue:
    private List<MediaSessionCompat.QueueItem> queue;
    /**
     * Can become -1 when the item at index 0 is removed while it is current.
     */
    private int currentIndex;
    private String queueTitle;

    // 1: always loop, 2: loop only when requested, 3: shuffle
    private int repeatMode = 1;

    /**
     * Suppresses onQueueChanged for the first setQueue call only.
     */
    private boolean queueInitialized = false;


    public QueueManager(@NonNull MediaLibrary musicProvider,
                        @NonNull Resources resources,
                        @NonNull QueueCallback callback) {
        this.musicProvider = musicProvider;
        this.callback = callback;
        this.resources = resources;

        // The initial list is synchronized; later setQueue calls replace it with whatever list
        // they are given.
        this.queue = Collections.synchronizedList(new ArrayList<MediaSessionCompat.QueueItem>());
        this.currentIndex = 0;
    }

    /**
     * Looks up metadata in the library by the music id taken from the current item's media id;
     * returns null when there is no current item or no library entry.
     */
    private MediaMetadataCompat getCurrentMetadata() {
        MediaMetadataCompat metadata = null;
        MediaSessionCompat.QueueItem queueItem = getCurrentQueueItem();
        if (queueItem != null && queueItem.getDescription() != null) {
            String source = MediaIdHelper.extractMusicId(queueItem.getDescription().getMediaId());
            metadata = musicProvider.getMetadata(source);
        }
        return metadata;
    }


    /**
     * The library is updated first, and the queue changes only if the library accepted the item.
     * The queue id is the queue size before insertion. An index of 0, or one at or beyond the
     * size, appends instead of inserting, so index 0 never puts the item first. The callback fires
     * even when the library refused the item.
     */
    public MediaSessionCompat.QueueItem addQueueItemAt(int index, MediaMetadataCompat metadata) {
        boolean added = musicProvider.addItem(index, metadata);
        MediaSessionCompat.QueueItem queueItem = QueueHelper.createQueueItem(queue.size(), metadata);
        if (added) {
            if (index > 0 && index < queue.size()) {
                queue.add(index, queueItem);
            } else {
                queue.add(queueItem);
            }

            // Reapplying the same list retitles it as now playing and, through setQueue, resets
            // currentIndex to 0.
            setQueueWithTitle(resources.getString(R.string.now_playing), queue);
        }

        callback.onQueueChanged(queueTitle, queue);

        return queueItem;
    }

    /**
     * Keeps the track's existing position when both the library and the queue already know it;
     * otherwise it targets currentIndex + 1, wrapping to 0. Example: with 4 items and current
     * index 3, index 4 wraps to 0, which addQueueItemAt then turns into an append.
     */
    public MediaSessionCompat.QueueItem addQueueItemAfterCurrent(MediaMetadataCompat metadata) {
        String mediaId = metadata.getDescription().getMediaId();
        // 在当前播放后面插入新的音频
        int index = QueueHelper.getMusicIndexOnQueue(queue, mediaId);
        MediaMetadataCompat existed = musicProvider.getMetadata(mediaId);
        if (existed == null || index == -1) {
            index = currentIndex + 1;
            if (index >= queue.size()) {
                index = 0;
            }
        }

        return addQueueItemAt(index, metadata);
    }


    public void setRandomQueue() {
        setQueueWithTitle(resources.getString(R.string.random_queue_title),
                QueueHelper.getRandomQueue(musicProvider));
    }

    public void setRepeatMode(int repeatMode) {
        this.repeatMode = repeatMode;
    }

    /**
     * On an empty queue, builds the playing queue from the library starting at mediaId; otherwise
     * it only moves currentIndex to that item's position, falling back to 0 when the id is null or
     * not found.
     */
    public void setQueueFromMusic(String mediaId) {
        LogUtils.debug(TAG, "setQueueFromMusic", mediaId);

        if (getQueueSize() == 0) {
            setQueue(resources.getString(R.string.now_playing), QueueHelper.getPlayingQueue(musicProvider), mediaId);
        } else {
            int index = 0;
            if (mediaId != null) {
                index = QueueHelper.getMusicIndexOnQueue(queue, mediaId);
            }
            currentIndex = Math.max(index, 0);
        }
        updateMetadata();
    }

    public void setQueueFromSearch(String query, Bundle extras) {
        List<MediaSessionCompat.QueueItem> queue =
                QueueHelper.getPlayingQueueFromSearch(query, extras, musicProvider);
        setQueueWithTitle(resources.getString(R.string.search_queue_title), queue);
    }

    protected void setQueueWithTitle(String title, List<MediaSessionCompat.QueueItem> newQueue) {
        setQueue(title, newQueue, null);
    }

    protected void setQueue(String title, List<MediaSessionCompat.QueueItem> newQueue, String startMediaId) {
        this.queue = newQueue;
        this.queueTitle = title;
        int index = 0;
        if (startMediaId != null) {
            index = QueueHelper.getMusicIndexOnQueue(queue, startMediaId);
        }
        // Clamps a not-found result of -1 to 0, so an unknown start id starts at the first item.
        currentIndex = Math.max(index, 0);
        if (!queueInitialized) {
            queueInitialized = true;
        } else {
            callback.onQueueChanged(title, newQueue);
        }
    }

    /**
     * The -1 index is overwritten to 0 when setQueue installs the new empty list. The library is
     * then reset and, if requested, listeners receive null metadata.
     */
    public synchronized void clearQueue(boolean notifyChangeListener) {
        currentIndex = -1;
        setQueueWithTitle(resources.getString(R.string.now_playing), new ArrayList<>());
        musicProvider.reset();
        if (getQueueSize() == 0 && notifyChangeListener) {
            callback.onMetadataChanged(null);
        }
    }



    /**
     * In mode 1, or in mode 2 when loop is true, the index moves by amount and wraps: with 5
     * items, 4 + 1 gives 0 and 0 - 1 gives the last index, 4. In mode 3, a different random index
     * is drawn. In any other case the index stays put. The new index is kept only if it is
     * playable.
     */
    public boolean skipQueuePosition(int amount, boolean loop) {
        boolean canSkip = false;

        if (queue.size() != 0) {
            int index = currentIndex;
            if (repeatMode == 1
                    || (loop && repeatMode == 2)) {
                index += amount;
                if (index < 0) {
                    // Skip backwards before the first song will keep you on the last song
                    index = (queue.size() > 0) ? queue.size() - 1 : 0;
                } else {
                    index %= queue.size();
                }
            } else if (repeatMode == 3) {
                Random random = new Random();
                // Redraws until the index differs from the current one; with a single item the
                // loop never runs.
                while (index == currentIndex && queue.size() > 1){
                    index = random.nextInt(queue.size());
                }
            }

            if (!QueueHelper.isIndexPlayable(index, queue)) {
                LogUtils.warn(TAG, "Cannot increment queue index by ", amount,
                        ". Current=", currentIndex, " queue length=", queue.size());
            } else {
                currentIndex = index;
                canSkip = true;
            }
        }
        return canSkip;
    }

    public MediaSessionCompat.QueueItem getCurrentQueueItem() {
        if (!QueueHelper.isIndexPlayable(currentIndex, queue)) {
            return null;
        }
        return queue.get(currentIndex);
    }

    /**
     * Removing an item at or before the current index moves the index back by one, so it stays on
     * the same track when an earlier item goes. The library entry is removed even when the queue
     * did not hold the id.
     */
    public synchronized void removeQueueItem(String mediaId) {
        int index = QueueHelper.getMusicIndexOnQueue(queue, mediaId);
        if (index >= 0 && index < queue.size()) {
            queue.remove(index);
        }
        if (index >= 0 && index <= currentIndex) {
            currentIndex--;
        }
        musicProvider.removeItem(mediaId);

        callback.onQueueChanged(queueTitle, queue);
        if (getQueueSize() == 0) {
            callback.onMetadataChanged(null);
        }
    }

    public void updateMetadata() {
        MediaMetadataCompat metadata = getCurrentMetadata();
        if (metadata == null) {
            callback.onMetadataUnavailable();
        } else {
            callback.onMetadataChanged(metadata);
        }
    }

    public int getQueueSize() {
        return queue.size();
    }

    public interface QueueCallback {
        void onMetadataChanged(MediaMetadataCompat metadata);

        void onMetadataUnavailable();

        void onQueueChanged(String queueTitle, List<MediaSessionCompat.QueueItem> newQueue);
    }
}
