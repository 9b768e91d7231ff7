/*
 * Drives periodic progress refreshes for media fragments. startProgressUpdates schedules a task on
 * a single background thread, first after 100 ms and then every 1000 ms, and each run posts
 * updateRunnable to a main-thread Handler so that updateProgress runs on the UI thread. onStop
 * cancels the task. onDestroy also shuts the executor down, after which startProgressUpdates does
 * nothing.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Handler;
import android.support.v4.media.session.PlaybackStateCompat;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

public abstract class ProgressFragment extends MediaFragment {

    protected PlaybackStateCompat playbackState;

    private ScheduledFuture<?> progressTask;

    private final Runnable updateRunnable = new Runnable() {
        @Override
        public void run() {

            updateProgress();
        }
    };

    protected final ScheduledExecutorService executor = Executors.newSingleThreadScheduledExecutor();
    /**
     * Created when the fragment is constructed, so it posts to the looper of that thread, the main
     * thread for fragments.
     */
    private final Handler handler = new Handler();

    // Called on the main thread about once a second while updates are running
    protected abstract void updateProgress();

    protected void startProgressUpdates() {
        // Cancelling any earlier task first keeps repeated calls from stacking several schedules.
        stopProgressUpdates();
        if (!executor.isShutdown()) {
            progressTask = executor.scheduleAtFixedRate(
                    new Runnable() {
                        @Override
                        public void run() {
                            handler.post(updateRunnable);
                        }
                    }, 100, 1000, TimeUnit.MILLISECONDS);
        }
    }

    protected void stopProgressUpdates() {
        if (progressTask != null) {
            // Cancel without interrupting: a post already queued on the handler can still run
            // updateProgress once more.
            progressTask.cancel(false);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopProgressUpdates();
        // Shutdown is permanent, and the isShutdown check in startProgressUpdates then skips
        // scheduling.
        executor.shutdown();
    }

    @Override
    public void onStop() {
        super.onStop();
        stopProgressUpdates();
    }

}
