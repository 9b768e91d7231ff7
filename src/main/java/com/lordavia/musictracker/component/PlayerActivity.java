/*
 * Connects an activity to the MusicService media session and shares the session's controller with
 * the playback controls fragment. onCreate creates a MediaBrowserCompat, and onStart looks up the
 * ProgressFragment and connects the browser if needed. When the browser connects,
 * connectController builds a MediaControllerCompat from the session token and sets it on the
 * activity. It then tells the controls fragment and calls the onMediaControllerReady hook. The
 * browser is disconnected only in onDestroy, so it stays connected across onStop and onStart.
 */
package com.lordavia.musictracker.component;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.support.v4.media.MediaBrowserCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.MediaSessionCompat;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.android.uamp.MusicService;
import com.android.uamp.utils.ResourceHelper;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.component.fragment.ProgressFragment;
import com.lordavia.musictracker.util.LogUtils;
import com.lordavia.musictracker.view.SimpleAnimationListener;

/**
 * 继承这个Activity的Activity会有一个播放控制栏的占位View，view的id必须为R.id.playback_controls
 */
public abstract class PlayerActivity extends BaseActivity implements MainCallbacks {
    /**
     * Filled lazily by getPlaybackControls. It stays null until the first lookup finds the view.
     */
    View playbackControls;
    private MediaBrowserCompat mediaBrowser;
    /**
     * Re-read on each onStart from R.id.fragment_playback_controls. It is null when the layout has
     * no such fragment, and the cast fails if a fragment of another type sits there.
     */
    private ProgressFragment controlsFragment;

    /**
     * Only onConnected is overridden, so a suspended or failed connection leaves the controls as
     * they are.
     */
    private final MediaBrowserCompat.ConnectionCallback connectionCallback =
            new MediaBrowserCompat.ConnectionCallback() {

                @Override
                public void onConnected() {
                    LogUtils.logDebug("BasePlayerActivity", "onConnected");
                    try {
                        connectController(mediaBrowser.getSessionToken());
                    } catch (RemoteException e) {
                        LogUtils.logError("BasePlayerActivity", e.getMessage() + "could not connect media controller");

                        //让控件隐藏
                        hidePlaybackControls();
                    }

                }
            };

    /**
     * The controller must be set on the activity before the fragment is notified.
     * MediaFragment.connectMediaController reads the controller back from the activity; called
     * earlier, it would find none and register no callback.
     */
    private void connectController(MediaSessionCompat.Token token) throws RemoteException {
        MediaControllerCompat mediaController = new MediaControllerCompat(this, token);
        MediaControllerCompat.setMediaController(this, mediaController);
        // An unattached fragment has no activity to read the controller from, so it is only
        // notified when isAdded() is true.
        if (controlsFragment != null && controlsFragment.isAdded()) {
            controlsFragment.connectMediaController();
        }
        onMediaControllerReady();
    }

    /**
     * Override to handle the presence of a MediaControllerCompat, called once the media
     * controller has been set on this activity.
     */
    protected void onMediaControllerReady() {

    }

    protected void hidePlaybackControls() {
        LogUtils.logDebug("BasePlayerActivity", "hidePlaybackControls");
        // The animation runs only while the view is visible. A view that is already invisible, or
        // a layout without the view, is left alone.
        if (getPlaybackControls() != null && getPlaybackControls().getVisibility() == View.VISIBLE) {
            Animation animation = AnimationUtils.loadAnimation(this, R.anim.pop_out_to_center);
            animation.setAnimationListener(new SimpleAnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                    // The view is kept visible while the pop-out plays. At the end it becomes
                    // INVISIBLE, which keeps its layout space, unlike GONE.
                    getPlaybackControls().setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    getPlaybackControls().setVisibility(View.INVISIBLE);
                }
            });
            getPlaybackControls().startAnimation(animation);

        }
    }

    /**
     * If the layout has no R.id.playback_controls, this returns null and looks the view up again
     * on the next call.
     */
    public View getPlaybackControls() {
        if (playbackControls == null) {
            playbackControls = findViewById(R.id.playback_controls);
        }

        return playbackControls;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LogUtils.logDebug("BasePlayerActivity", "Activity onCreate");

        // Lollipop is the first level with ActivityManager.TaskDescription.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // The recents entry uses the activity title, the notification icon and the theme's
            // colorPrimary, with darker_gray as the fallback color.
            ActivityManager.TaskDescription taskDescription = new ActivityManager.TaskDescription(
                    getTitle().toString(),
                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_notification),
                    ResourceHelper.getThemeColor(this, R.attr.colorPrimary, android.R.color.darker_gray));
            setTaskDescription(taskDescription);
        }

        // Connect a media browser just to get the media session token.
        mediaBrowser = new MediaBrowserCompat(this,
                new ComponentName(this, MusicService.class), connectionCallback, null);
    }

    @Override
    protected void onDestroy() {
        // The browser is created in onCreate, so it is non-null here. Disconnecting before
        // super.onDestroy releases the service binding while the activity is still intact.
        mediaBrowser.disconnect();
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
        LogUtils.logDebug("BasePlayerActivity", "Activity onStart");

        // Looked up again on every start because the fragment manager may have recreated the
        // fragment since the last start.
        controlsFragment = (ProgressFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_playback_controls);

        // Connect to the MediaBrowserService
        if (!mediaBrowser.isConnected()) {
            // onStop does not disconnect, so a browser connected on an earlier start is still
            // connected and is not connected again.
            mediaBrowser.connect();
        }
    }


    @Override
    protected void onStop() {
        super.onStop();
        LogUtils.logDebug("BasePlayerActivity", "Activity onStop");

    }


}
