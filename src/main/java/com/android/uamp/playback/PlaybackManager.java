/*
 * Turns media session commands into queue changes and playback calls, and reports the resulting
 * playback state back to the hosting service. Session callbacks arrive in the inner
 * MediaSessionCallback and go to handler methods, which change the shared QueueManager and then
 * call handlePlayRequest, which starts the service and plays the current queue item. The Playback
 * object reports status changes and errors back through the Playback.Callback methods. Both paths
 * end in updatePlaybackState, which builds a PlaybackStateCompat and tells the ServiceCallback
 * whether to refresh the notification or leave the foreground. Custom actions carry their
 * arguments in a Bundle under string keys such as ARGS_ITEM, ARGS_VALUE and __SOURCE__.
 */
package com.android.uamp.playback;

import android.content.res.Resources;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;
import android.text.TextUtils;

import com.android.uamp.R;
import com.android.uamp.utils.LogUtils;
import com.android.uamp.utils.MediaIdHelper;
import com.android.uamp.library.MediaLibrary;
import com.lordavia.musictracker.dblib.Noise;

/**
 * Manage the interactions among the container service, the queue manager and the actual playback.
 */
public class PlaybackManager implements Playback.Callback {

    private static final String TAG = LogUtils.makeLogTag(PlaybackManager.class);
    private QueueManager queueManager;
    private Resources resources;
    private Playback playback;
    private MediaSessionCallback mediaSessionCallback;
    private ServiceCallback serviceCallback;
    private MediaLibrary musicProvider;

    public PlaybackManager(ServiceCallback serviceCallback, Resources resources, MediaLibrary musicProvider,
                           QueueManager queueManager, Playback playback) {
        this.musicProvider = musicProvider;
        this.serviceCallback = serviceCallback;
        this.resources = resources;
        this.queueManager = queueManager;
        this.mediaSessionCallback = new MediaSessionCallback();
        this.playback = playback;

        // Registers this manager as the playback's callback, so status changes and errors from
        // playback flow back into updatePlaybackState.
        this.playback.setCallback(this);
    }

    private void applyQueueItemActions(PlaybackStateCompat.Builder stateBuilder) {
        MediaSessionCompat.QueueItem currentItem = queueManager.getCurrentQueueItem();
        if (currentItem != null) {
            MediaDescriptionCompat description = currentItem.getDescription();
            if (description.getMediaId() == null) {
            }
        }
    }

    /**
     * Reads the mode from ARGS_VALUE, defaulting to 1 (the queue's loop-always mode) when the key
     * is absent, and applies it the same way as setRepeatMode; a null bundle leaves the mode
     * unchanged.
     */
    private void setSkipMode(Bundle extras) {
        if (extras != null) {
            int repeatMode = extras.getInt("ARGS_VALUE", 1);
            queueManager.setRepeatMode(repeatMode);
            playback.setDucking(repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL);
        }
    }

    /**
     * Inserts the bundled track next to the current one and then makes it current by its media id;
     * if the inserted item has no media id, nothing is played. The ARGS_ITEM metadata must be
     * present, because addQueueItemAfterCurrent reads its description directly.
     */
    private void handlePlayNowRequest(Bundle extras) {
        MediaMetadataCompat metadata = getMetadataFromBundle(extras);
        String mediaId = queueManager.addQueueItemAfterCurrent(metadata).getDescription().getMediaId();
        if (mediaId != null) {
            queueManager.setQueueFromMusic(mediaId);
            handlePlayRequest();
        }
    }

    /**
     * Play, skipping in both directions, and play from media id or search are always offered;
     * pause is added only while playback reports it is playing.
     */
    private long getAvailableActions() {
        long actions =
                PlaybackStateCompat.ACTION_PLAY_FROM_MEDIA_ID |
                        PlaybackStateCompat.ACTION_PLAY_FROM_SEARCH |
                        PlaybackStateCompat.ACTION_SKIP_TO_PREVIOUS |
                        PlaybackStateCompat.ACTION_SKIP_TO_NEXT |
                        PlaybackStateCompat.ACTION_PLAY;
        if (playback.isPlaying()) {
            actions |= PlaybackStateCompat.ACTION_PAUSE;
        }
        return actions;
    }

    /**
     * Expects __SOURCE__ to be a decimal integer string naming a library item, whose source URI
     * selects the stream to stop. A non-numeric value throws NumberFormatException; missing
     * extras, a missing key or an unknown item are ignored.
     */
    private void handleNoiseRemove(Bundle extras) {
        if (extras != null) {
            String sourceStr = extras.getString("__SOURCE__");
            if (sourceStr != null) {
                int source = Integer.parseInt(sourceStr);
                Noise noise = musicProvider.getItem(source);
                if (noise != null) {
                    String sourceUri = noise.getSourceUri();
                    playback.stop(sourceUri);
                }
            }
        }
    }

    /**
     * Example: "3#0.5" splits into args[0] "3", selecting item 3, and args[1], parsed as 0.5f. The
     * extras must be non-null, and a value without '#' yields a single element, so reading args[1]
     * throws ArrayIndexOutOfBoundsException.
     */
    private void handleNoiseVolume(Bundle extras) {

        // The source argument has the form "<id>#<volume>"
        String sourceStr = extras.getString("__SOURCE__");
        if (sourceStr != null) {
            String[] args = sourceStr.split("#");
            int source = Integer.parseInt(args[0]);
            Noise noise = musicProvider.getItem(source);
            if (noise != null) {
                String sourceUri = noise.getSourceUri();
                playback.setVolume(sourceUri, Float.parseFloat(args[1]));
            }
        }
    }

    public Playback getPlayback() {
        return playback;
    }

    /**
     * Every status change from playback is republished as a fresh session state with no error.
     */
    @Override
    public void onPlaybackStatusChanged(int state) {
        updatePlaybackState(null);
    }

    /**
     * Integer.MAX_VALUE lies outside addQueueItemAt's insert range, so the track is appended. When
     * this makes the queue exactly one item long, playback starts on it; adding to a queue that
     * already had items does not touch playback.
     */
    void handleAddRequest(Bundle extras) {
        MediaMetadataCompat metadata = getMetadataFromBundle(extras);
        if (metadata != null) {
            queueManager.addQueueItemAt(Integer.MAX_VALUE, metadata);
            if (queueManager.getQueueSize() == 1) {
                String mediaId = metadata.getDescription().getMediaId();
                if (!TextUtils.isEmpty(mediaId)) {
                    queueManager.setQueueFromMusic(mediaId);
                    handlePlayRequest();
                }
            }
        }
    }

    @Override
    public void onError(String error) {
        updatePlaybackState(error);
    }

    /**
     * The class loader is set first so the parcelable can be read back as MediaMetadataCompat; the
     * result is null when ARGS_ITEM is absent, and the bundle itself must not be null.
     */
    MediaMetadataCompat getMetadataFromBundle(Bundle bundle) {
        bundle.setClassLoader(MediaMetadataCompat.class.getClassLoader());
        return bundle.getParcelable("ARGS_ITEM");
    }

    public MediaSessionCompat.Callback getMediaSessionCallback() {
        return mediaSessionCallback;
    }

    /**
     * The ducking flag is true only for REPEAT_MODE_ALL.
     */
    public void setRepeatMode(int repeatMode) {
        queueManager.setRepeatMode(repeatMode);
        playback.setDucking(repeatMode == PlaybackStateCompat.REPEAT_MODE_ALL);
    }

    /**
     * Playback is stopped and the service is told to stop before the state is published, so
     * updatePlaybackState reads the stopped state and, when there is no error, calls
     * stopForeground. A non-null error turns the published state into STATE_ERROR.
     */
    public void handleStopRequest(String error) {
        LogUtils.debug(TAG, "handleStopRequest: mState=" + playback.getState() + " error=", error);
        playback.stopPlayback(true);
        serviceCallback.stopService();
        updatePlaybackState(error);
    }

    /**
     * Does nothing when the queue has no playable current item; otherwise the service is started
     * before playback begins.
     */
    public void handlePlayRequest() {
        LogUtils.debug(TAG, "handlePlayRequest: mState=" + playback.getState() + " , " + System.currentTimeMillis());

        MediaSessionCompat.QueueItem currentMusic = queueManager.getCurrentQueueItem();
        if (currentMusic != null) {
            serviceCallback.startService();
            playback.play(currentMusic);
        }
    }

    /**
     * Flips the library's selected flag for the current track, keyed by the music id taken from
     * its media id. The state is republished even when there is no current track, and the extras
     * are not read.
     */
    void handleFavorite(Bundle extras) {
        MediaSessionCompat.QueueItem currentMusic = queueManager.getCurrentQueueItem();
        if (currentMusic != null) {
            String mediaId = currentMusic.getDescription().getMediaId();
            if (mediaId != null) {
                String musicId = MediaIdHelper.extractMusicId(mediaId);
                musicProvider.setSelected(musicId, !musicProvider.isSelected(musicId));
            }
        }
        updatePlaybackState(null);
    }

    public void updatePlaybackState(String error) {
        LogUtils.debug(TAG, "updatePlaybackState, playback state=" + playback.getState() + " , " + System.currentTimeMillis());
        // The position is queried only from local playback; otherwise it stays
        // PLAYBACK_POSITION_UNKNOWN.
        long position = PlaybackStateCompat.PLAYBACK_POSITION_UNKNOWN;
        if (playback != null && playback.isLocal()) {
            position = playback.getCurrentPosition();
        }

        final PlaybackStateCompat.Builder stateBuilder = new PlaybackStateCompat.Builder()
                .setActions(getAvailableActions());

        applyQueueItemActions(stateBuilder);

        int state = playback.getState();

        // If there is an error message, send it to the playback state:
        if (error != null) {
            stateBuilder.setErrorMessage(error);
            // An error message overrides whatever state playback reports.
            state = PlaybackStateCompat.STATE_ERROR;
        }
        // Speed is fixed at 1.0 and the update time comes from the elapsed realtime clock, so
        // clients can extrapolate the position from it.
        stateBuilder.setState(state, position, 1.0f, SystemClock.elapsedRealtime());

        MediaSessionCompat.QueueItem currentMusic = queueManager.getCurrentQueueItem();
        if (currentMusic != null) {
            stateBuilder.setActiveQueueItemId(currentMusic.getQueueId());
        }

        serviceCallback.onPlaybackStateChanged(stateBuilder.build());

        // Playing or paused keeps the notification current, and stopped releases foreground
        // status; other states, such as error or connecting, are only published.
        if (state == PlaybackStateCompat.STATE_PLAYING || state == PlaybackStateCompat.STATE_PAUSED) {
            serviceCallback.updateNotification();
        } else if (state == PlaybackStateCompat.STATE_STOPPED) {
            serviceCallback.stopForeground();
        }
    }

    public void handlePauseRequest() {
        if (playback.isPlaying()) {
            playback.pause();
            serviceCallback.stopService();
        }
    }

    /**
     * ARGS_VALUE holds the media id to remove, and the extras must not be null. The current id is
     * read before removal, because removal shifts the queue. If the removed track was current, the
     * session skips on; if nothing was current, playback stops. An empty or missing id stops
     * playback and clears the whole queue.
     */
    void handleRemoveRequest(Bundle extras) {
        String mediaId = extras.getString("ARGS_VALUE");
        if (!TextUtils.isEmpty(mediaId)) {
            String currentMediaId = null;
            if (queueManager.getCurrentQueueItem() != null) {
                currentMediaId = getCurrentMediaId();
            }
            queueManager.removeQueueItem(mediaId);
            if (mediaId.equals(currentMediaId)) {
                // Removal has already moved currentIndex back by one, so in the looping modes the
                // skip lands on the item that followed the removed one. Example: removing current
                // index 2 sets the index to 1, and the skip goes to index 2, which now holds the
                // old item 3.
                mediaSessionCallback.onSkipToNext();
            }
            if (currentMediaId == null) {
                handleStopRequest(null);
            }
        } else {
            // No mediaId would remove all from the playlist.
            handleStopRequest(null);
            queueManager.clearQueue(true);
        }
    }

    String getCurrentMediaId() {
        return queueManager.getCurrentQueueItem() != null ?
                queueManager.getCurrentQueueItem().getDescription().getMediaId() : null;
    }

    /**
     * Receives transport controls and custom actions from the session and hands them to the
     * enclosing manager's handlers, which share its queue and playback.
     */
    private class MediaSessionCallback extends MediaSessionCompat.Callback {

        @Override
        public void onCustomAction(@NonNull String action, Bundle extras) {
            if ("com.android.uamp.THUMBS_UP".equals(action)) {
                LogUtils.info(TAG, "onCustomAction: favorite for current track");
                handleFavorite(extras);
            } else if ("com.android.uamp.ADD".equals(action)) {
                handleAddRequest(extras);
            } else if ("com.android.uamp.PLAY_NOW".equals(action)) {
                handlePlayNowRequest(extras);
            } else if ("com.android.uamp.REMOVE".equals(action)) {
                // 从播放列表里移除
                handleRemoveRequest(extras);
            } else if ("com.android.uamp.CHANGE_SKIP_MODE".equals(action)) {
                setSkipMode(extras);
            } else if ("com.android.uamp.LOAD".equals(action)) {
                if (extras != null) {
                    String mediaId = extras.getString("ARGS_ITEM_ID");
                    serviceCallback.onPlaybackError(mediaId);
                }
            } else if ("com.android.uamp.noise.VOLUME".equals(action)) {
                handleNoiseVolume(extras);
            } else if ("com.android.uamp.noise.REMOVE".equals(action)) {
                handleNoiseRemove(extras);
            } else {
                LogUtils.warn(TAG, "Unsupported action: ", action);
            }
        }

        @Override
        public void onPause() {
            LogUtils.debug(TAG, "pause. current state=" + playback.getState());
            handlePauseRequest();
        }

        @Override
        public void onPlay() {
            LogUtils.debug(TAG, "play");
            // Ignored when the queue is empty. If the queue has items but no playable current
            // index (for example -1 after removing item 0 while it was current), a random queue
            // replaces it before playing.
            if (queueManager.getQueueSize() != 0) {
                if (queueManager.getCurrentQueueItem() == null) {
                    queueManager.setRandomQueue();
                }
                handlePlayRequest();
            }
        }


        @Override
        public void onPlayFromMediaId(String mediaId, Bundle extras) {
            LogUtils.debug(TAG, "playFromMediaId mediaId:", mediaId, "  extras=", extras);
            queueManager.setQueueFromMusic(mediaId);
            handlePlayRequest();
        }

        @Override
        public void onPlayFromSearch(String query, Bundle extras) {
            LogUtils.debug(TAG, "playFromSearch  query=", query, " extras=", extras);

            // The connecting state is set before the search queue is built, and metadata is
            // refreshed only after the play call.
            playback.setState(PlaybackStateCompat.STATE_CONNECTING);
            queueManager.setQueueFromSearch(query, extras);
            handlePlayRequest();
            queueManager.updateMetadata();
        }

        @Override
        public void onSeekTo(long position) {
            LogUtils.debug(TAG, "onSeekTo:", position);
        }

        @Override
        public void onSkipToNext() {
            LogUtils.debug(TAG, "skipToNext");
            // Skips forward with looping allowed; when the queue cannot move, playback stops and
            // reports the no-next error string.
            if (queueManager.skipQueuePosition(1, true)) {
                handlePlayRequest();
                queueManager.updateMetadata();
            } else {
                handleStopRequest(resources.getString(R.string.skip_error_no_next));
            }
        }

        @Override
        public void onSkipToPrevious() {
            // Same as skipping forward but by -1, and it reports the no-previous error string when
            // the queue cannot move.
            if (queueManager.skipQueuePosition(-1, true)) {
                handlePlayRequest();
                queueManager.updateMetadata();
            } else {
                handleStopRequest(resources.getString(R.string.skip_error_no_previous));
            }
        }

        @Override
        public void onSkipToQueueItem(long queueId) {
            LogUtils.debug(TAG, "OnSkipToQueueItem:" + queueId);
        }

        @Override
        public void onStop() {
            LogUtils.debug(TAG, "stop. current state=" + playback.getState());
            handleStopRequest(null);
        }
    }

    /**
     * Implemented by the hosting service; the manager calls it to publish state and to control the
     * service's lifetime and notification.
     */
    public interface ServiceCallback {
        void onPlaybackStateChanged(PlaybackStateCompat newState);

        void onPlaybackError(String mediaId);

        void startService();

        void stopService();

        void updateNotification();

        void stopForeground();
    }
}
