/*
 * Base for fragments that mirror the activity's media session. connectMediaController reads the
 * controller set on the activity and pushes its current metadata and playback state into the two
 * abstract hooks. It then registers a callback that forwards later changes to the same hooks. It
 * runs in onCreate and again from PlayerActivity once the controller exists, because the
 * controller may not be set yet when the fragment is created. onDestroy unregisters the callback.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.media.session.PlaybackStateCompat;

import com.lordavia.musictracker.util.LogUtils;

public abstract class MediaFragment extends BaseFragment {
    private final MediaControllerCompat.Callback mediaCallback =
            new MediaControllerCompat.Callback() {
                @Override
                public void onMetadataChanged(MediaMetadataCompat metadata) {
                    // Only the callback path filters out null metadata.
                    if (metadata != null) {
                        onMetadataUpdated(metadata);
                    }
                }

                @Override
                public void onPlaybackStateChanged(@NonNull PlaybackStateCompat state) {
                    onPlaybackStateUpdated(state);
                }
            };

    protected abstract void onMetadataUpdated(MediaMetadataCompat metadata);

    protected abstract void onPlaybackStateUpdated(PlaybackStateCompat state);

    public void connectMediaController() {
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        LogUtils.logDebug("PlayerFragment", "onConnected, mediaController==null? " + (controller == null));
        if (controller != null) {
            // The initial push passes getMetadata and getPlaybackState through unchecked, so
            // implementations of both hooks must accept null.
            onMetadataUpdated(controller.getMetadata());
            onPlaybackStateUpdated(controller.getPlaybackState());
            controller.registerCallback(mediaCallback);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        connectMediaController();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters from whatever controller the activity holds at destruction.
        MediaControllerCompat controller = MediaControllerCompat.getMediaController(getActivity());
        if (controller != null) {
            controller.unregisterCallback(mediaCallback);
        }
    }
}
