/*
 * The host's part in starting the app under Robolectric: it creates MusicService and binds the
 * media browser to it, hands it the intents that start it, gives every MediaPlayer data source
 * * media info, and launches MainActivity through its lifecycle. Tests name MediaSessionHost's
 * shadows so that the media session reaches the service.
 */
package com.lordavia.musictracker.host;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.AsyncTask;

import com.android.uamp.MusicService;
import com.lordavia.musictracker.component.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicInteger;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

public class AppHost {
    /** The players the app made, in order. */
    public final List<MediaPlayer> players = new ArrayList<>();
    /**
     * This is static so that static settle can hand it started-service intents; start sets it, so
     * start must run before settle meets any such intent.
     */
    private static MusicService service;
    /**
     * This counts AsyncTasks handed to BACKGROUND that have not finished; settle returns early
     * only when it reads 0.
     */
    private static final AtomicInteger running = new AtomicInteger();
    /** Runs AsyncTasks on the pool's threads, counting those not yet done. */
    private static final Executor BACKGROUND = command -> {
        // The count rises before the hand-off, so settle can never read 0 while a task is
        // submitted but not yet running.
        running.incrementAndGet();
        AsyncTask.THREAD_POOL_EXECUTOR.execute(() -> {
            try {
                command.run();
            } finally {
                // This sits in finally so a task that throws still lowers the count; otherwise
                // settle would always run all its rounds.
                running.decrementAndGet();
            }
        });
    };

    public ActivityController<MainActivity> controller;


    /**
     * Order matters: the executor, media info and create listener must be in place before the
     * service and activity exist, so their first tasks and players are caught.
     */
    public MainActivity start() {
        ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
        // Every data source loads as 60 000 ms of media with a 10 ms preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60_000, 10));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        Application app = RuntimeEnvironment.getApplication();
        service = Robolectric.buildService(MusicService.class).create().get();
        // The media browser's bind is answered with this one service's binder, so the activity's
        // browser connects to the same MusicService that settle feeds.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, MusicService.class),
                service.onBind(new Intent("android.media.browse.MediaBrowserService")));
        // setup takes the activity through create, start, postCreate, resume and visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        settle();
        return controller.get();
    }

    /**
     * Ends the test's process: the app's singletons start empty in the next one.
     */
    public static void newProcess() {
        // These are pairs of class name and static field; each field is set to null by reflection.
        String[][] singletons = {
                {"com.lordavia.musictracker.playback.PlayController", "instance"},
                {"com.lordavia.musictracker.playback.SleepTimer", "instance"},
                {"com.lordavia.musictracker.noise.NoiseRepository", "instance"},
                {"com.lordavia.musictracker.dblib.MusicStoreImpl", "instance"},
                {"com.lordavia.musictracker.dblib.MusicDbHelper", "instance"},
                {"com.lordavia.ad.AdManager", "instance"}};
        for (String[] singleton : singletons) {
            try {
                ReflectionHelpers.setStaticField(Class.forName(singleton[0]), singleton[1], null);
            } catch (ClassNotFoundException e) {
                // A class missing from the classpath stops the test instead of being skipped.
                throw new IllegalStateException(e);
            }
        }
    }

    /**
     * Runs the main looper, hands MusicService the intents that start it, and waits for the
     * background tasks until none has work left.
     */
    public static void settle() {
        Application app = RuntimeEnvironment.getApplication();
        // There are at most 500 rounds with up to 10 ms of sleep each, so settle returns after
        // about 5 s plus work, even if tasks remain.
        for (int i = 0; i < 500; i++) {
            shadowOf(getMainLooper()).idle();
            // Robolectric only records startService calls; each recorded intent is fed to the
            // service here, with the round number as start id, and the looper is idled after each
            // so the service's posts run.
            for (Intent intent = shadowOf(app).getNextStartedService(); intent != null; intent = shadowOf(app).getNextStartedService()) {
                service.onStartCommand(intent, 0, i);
                shadowOf(getMainLooper()).idle();
            }
            // The count is checked twice because idling the looper may submit new background
            // tasks, which raise it again.
            if (running.get() == 0) {
                shadowOf(getMainLooper()).idle();
                if (running.get() == 0) {
                    return;
                }
            }
            try {
                // This gives the pool threads time to finish before the next round.
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // The interrupt flag is restored, and settle stops waiting.
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
