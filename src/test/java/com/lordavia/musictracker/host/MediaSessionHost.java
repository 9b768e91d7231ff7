/*
 * Host stand-in for Android's media session service, which Robolectric does not run: transport
 * calls made on any media controller reach the callback of the app's media session, and the
 * state and metadata that the session sets reach every controller.
 */
package com.lordavia.musictracker.host;

import android.content.Context;
import android.media.MediaMetadata;
import android.media.session.MediaController;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.shadows.ShadowMediaController;
import org.robolectric.shadows.ShadowMediaSession;

import java.util.ArrayList;
import java.util.List;

import static org.robolectric.shadow.api.Shadow.extract;

public class MediaSessionHost {
    /**
     * This holds the callback from the latest setCallback, kept static because the session shadow
     * and the transport shadow are separate objects.
     */
    private static MediaSession.Callback callback;
    private static Handler handler;
    /**
     * This lists every controller constructed since the last reset; session state is pushed to
     * each one.
     */
    private static final List<MediaController> controllers = new ArrayList<>();


    /**
     * A call is dropped while no callback is set. Otherwise it is posted to the session's handler,
     * or to the main looper when the session gave none, so it runs only once that looper idles.
     */
    private static void deliver(Runnable call) {
        if (callback != null) {
            (handler != null ? handler : new Handler(Looper.getMainLooper())).post(call);
        }
    }

    @Implements(MediaSession.class)
    public static class Session extends ShadowMediaSession {
        /**
         * Only the newest callback is kept, so a second session replaces the first session's
         * callback.
         */
        @Implementation
        protected void setCallback(MediaSession.Callback sessionCallback, Handler callbackHandler) {
            callback = sessionCallback;
            handler = callbackHandler;
        }

        @Implementation
        protected void setPlaybackState(PlaybackState state) {
            // The state is stored on each controller's shadow before the change callback fires, so
            // a listener that reads the playback state sees the new value.
            for (MediaController controller : controllers) {
                ShadowMediaController shadow = extract(controller);
                shadow.setPlaybackState(state);
                shadow.executeOnPlaybackStateChanged(state);
            }
        }

        @Implementation
        protected void setMetadata(MediaMetadata metadata) {
            // The order matches setPlaybackState: metadata is stored first, then listeners are
            // told.
            for (MediaController controller : controllers) {
                ShadowMediaController shadow = extract(controller);
                shadow.setMetadata(metadata);
                shadow.executeOnMetadataChanged(metadata);
            }
        }

        @Resetter
        public static void reset() {
            ShadowMediaSession.reset();
            callback = null;
            handler = null;
            controllers.clear();
        }
    }

    @Implements(MediaController.class)
    public static class Controller extends ShadowMediaController {
        @RealObject
        private MediaController controller;

        @Override
        @Implementation
        protected void __constructor__(Context context, MediaSession.Token token) {
            // The superclass sets up the controller first; the real object is then recorded so
            // session updates reach it.
            super.__constructor__(context, token);
            controllers.add(controller);
        }
    }

    /**
     * Only these six transport calls are replaced, each routed through deliver; the lambdas read
     * callback when they run, not when they are posted.
     */
    @Implements(MediaController.TransportControls.class)
    public static class Transport {
        @Implementation
        protected void play() {
            deliver(() -> callback.onPlay());
        }

        @Implementation
        protected void pause() {
            deliver(() -> callback.onPause());
        }

        @Implementation
        protected void stop() {
            deliver(() -> callback.onStop());
        }

        @Implementation
        protected void skipToNext() {
            deliver(() -> callback.onSkipToNext());
        }

        @Implementation
        protected void skipToPrevious() {
            deliver(() -> callback.onSkipToPrevious());
        }

        @Implementation
        protected void sendCustomAction(String action, Bundle args) {
            // The action and bundle reach onCustomAction unchanged; PlaybackTest puts its source
            // string under "__SOURCE__".
            deliver(() -> callback.onCustomAction(action, args));
        }
    }
}
