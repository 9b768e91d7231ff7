/*
 * Runs the player as a media browser service. onCreate builds the library over the database
 * source, a queue manager whose callbacks push metadata and queue changes into the media session,
 * and a playback manager that drives local playback and reports back through the ServiceCallback
 * methods below. The session token is published to browsing clients, and the session's transport
 * controls go to the playback manager, so clients reach playback only through the session. Start
 * commands carry pause and sleep-timer requests. Each timer tick goes to the application's
 * PlaybackCallback, if the application implements it.
 */
package com.android.uamp;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.NonNull;
import android.support.v4.app.NotificationCompat;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.MediaBrowserServiceCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.android.uamp.library.DatabaseMusicSource;
import com.android.uamp.library.MediaLibrary;
import com.android.uamp.playback.LocalPlayback;
import com.android.uamp.playback.PlaybackCallback;
import com.android.uamp.playback.PlaybackManager;
import com.android.uamp.playback.QueueManager;

import java.util.List;

/**
 * The media browser service behind the player. It joins the library, the queue, the local
 * playback and the media session, and counts the sleep timer down.
 */
public class MusicService extends MediaBrowserServiceCompat implements PlaybackManager.ServiceCallback {
    /**
     * Notification channel id; updateNotification creates the channel under it on Android O and
     * later before posting to it.
     */
    private static final String CHANNEL_ID = "playback";
    private static final int NOTIFICATION_ID = 412;

    private MediaLibrary mediaLibrary;
    private PlaybackManager playbackManager;
    private MediaSessionCompat session;
    /**
     * The running countdown, or null when none; startSleepTimer and cancelSleepTimer keep at most
     * one alive.
     */
    private CountDownTimer sleepTimer;

    @Override
    public void onCreate() {
        super.onCreate();
        mediaLibrary = new MediaLibrary(new DatabaseMusicSource(getApplication()));
        // These callbacks read the session and playbackManager fields only when fired, and both
        // are assigned further down in onCreate, so they must not fire while this constructor
        // runs.
        QueueManager queueManager = new QueueManager(mediaLibrary, getResources(), new QueueManager.QueueCallback() {
            @Override
            public void onMetadataChanged(MediaMetadataCompat metadata) {
                session.setMetadata(metadata);
            }

            @Override
            public void onMetadataUnavailable() {
                // A track without metadata is reported through the playback state's error message.
                playbackManager.updatePlaybackState(getString(R.string.media_player_error));
            }

            @Override
            public void onQueueChanged(String queueTitle, List<MediaSessionCompat.QueueItem> newQueue) {
                session.setQueue(newQueue);
                session.setQueueTitle(queueTitle);
            }
        });
        LocalPlayback playback = new LocalPlayback(this, mediaLibrary);
        playbackManager = new PlaybackManager(this, getResources(), mediaLibrary, queueManager, playback);

        session = new MediaSessionCompat(this, "MusicService");
        // Publishing the token lets connected browsers build a controller for this session.
        setSessionToken(session.getSessionToken());
        session.setCallback(playbackManager.getMediaSessionCallback());
        // Routes media-button and transport-control events to the callback set just above.
        session.setFlags(MediaSessionCompat.FLAG_HANDLES_MEDIA_BUTTONS | MediaSessionCompat.FLAG_HANDLES_TRANSPORT_CONTROLS);
        // Called with no error message, unlike the error paths, so the session has a state before
        // any playback starts.
        playbackManager.updatePlaybackState(null);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent is ignored.
        if (intent != null) {
            String action = intent.getAction();
            if ("com.android.uamp.ACTION_CMD".equals(action)) {
                // Only the pause command is handled; any other CMD_NAME does nothing.
                if ("CMD_PAUSE".equals(intent.getStringExtra("CMD_NAME"))) {
                    playbackManager.handlePauseRequest();
                }
            } else if ("ACTION_SLEEP_START".equals(action)) {
                // A missing extra gives 0, and CountDownTimer then finishes at once, pausing
                // playback straight away.
                startSleepTimer(intent.getLongExtra("data", 0));
            } else if ("ACTION_SLEEP_CANCEL".equals(action)) {
                // Cancelling also has the application release its player, when it implements
                // PlaybackCallback.
                cancelSleepTimer();
                if (getPlaybackCallback() != null) {
                    getPlaybackCallback().releasePlayer();
                }
            }
        }
        // Not sticky: if the system kills the service, it is not recreated until something starts
        // it again.
        return START_NOT_STICKY;
    }

    /**
     * The application object doubles as the PlaybackCallback; null means it does not implement it,
     * and every caller checks for that.
     */
    private PlaybackCallback getPlaybackCallback() {
        return getApplication() instanceof PlaybackCallback ? (PlaybackCallback) getApplication() : null;
    }

    /**
     * Reports the time left every second. When it runs out, playback pauses and the application
     * is told to stop.
     */
    private void startSleepTimer(final long millis) {
        // Any running timer is cancelled first, so starting twice restarts the countdown instead
        // of running two.
        cancelSleepTimer();
        // Ticks every 1000 ms; for example millis 60000 gives about 60 updateProgress calls, the
        // remaining time falling toward 0.
        sleepTimer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (getPlaybackCallback() != null) {
                    getPlaybackCallback().updateProgress(millis, millisUntilFinished);
                }
            }

            @Override
            public void onFinish() {
                // Cleared before the callbacks run, so a later cancelSleepTimer finds nothing to
                // cancel.
                sleepTimer = null;
                playbackManager.handlePauseRequest();
                if (getPlaybackCallback() != null) {
                    getPlaybackCallback().stopPlayback();
                }
            }
        }.start();
    }

    private void cancelSleepTimer() {
        if (sleepTimer != null) {
            sleepTimer.cancel();
            sleepTimer = null;
        }
    }

    @Override
    public void onDestroy() {
        // The timer is cancelled first so no tick or finish reaches playbackManager or the
        // application after playback stops; the session is released only after the stop request.
        cancelSleepTimer();
        playbackManager.handleStopRequest(null);
        session.release();
        super.onDestroy();
    }

    @Override
    public BrowserRoot onGetRoot(@NonNull String clientPackageName, int clientUid, Bundle rootHints) {
        // Every client gets the same root id, with no check on package or uid; onLoadChildren
        // resolves ids under it through the library.
        return new BrowserRoot("__ROOT__", null);
    }

    @Override
    public void onLoadChildren(@NonNull String parentId, @NonNull Result<List<MediaBrowserCompat.MediaItem>> result) {
        // The result is sent before returning, so the library lookup runs on the calling thread.
        result.sendResult(mediaLibrary.getMediaItems(parentId, getResources()));
    }

    @Override
    public void onPlaybackStateChanged(PlaybackStateCompat newState) {
        // State changes from the playback manager go to the session unchanged.
        session.setPlaybackState(newState);
    }

    @Override
    public void onPlaybackError(String mediaId) {
        playbackManager.updatePlaybackState(getString(R.string.media_player_error));
    }

    @Override
    public void startService() {
        // The session is activated before starting so media buttons reach it; being started keeps
        // the service alive after clients unbind.
        session.setActive(true);
        startService(new Intent(getApplicationContext(), MusicService.class));
    }

    @Override
    public void stopService() {
        stopSelf();
    }

    @Override
    public void updateNotification() {
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // Channels exist only from Android O; creating one that already exists does no harm, so
        // this runs on every update.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, getString(R.string.now_playing), NotificationManager.IMPORTANCE_LOW));
        }
        // Null metadata, before any track is set, falls back to the now-playing label as the
        // title.
        MediaMetadataCompat metadata = session.getController().getMetadata();
        Intent launch = getPackageManager().getLaunchIntentForPackage(getPackageName());
        // Tapping the notification opens the app's launcher activity; FLAG_IMMUTABLE is required
        // for pending intents on newer Android versions.
        Notification notification = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification)
                .setContentTitle(metadata == null ? getString(R.string.now_playing) : metadata.getDescription().getTitle())
                .setContentIntent(PendingIntent.getActivity(this, 0, launch, PendingIntent.FLAG_IMMUTABLE))
                .build();
        // Each update reposts under the same NOTIFICATION_ID, replacing the previous notification
        // and keeping the service in the foreground.
        startForeground(NOTIFICATION_ID, notification);
    }

    @Override
    public void stopForeground() {
        // true also removes the notification.
        stopForeground(true);
    }
}
