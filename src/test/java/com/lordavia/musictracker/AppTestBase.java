/*
 * Shared harness for the app tests: before each test the beforeActivity hook runs and host.start
 * gives the MainActivity that the helpers act on; after each test AppHost.newProcess runs. The
 * helpers act on views as a user would and end with AppHost.settle, so a test can assert straight
 * after calling one.
 */
package com.lordavia.musictracker;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.musictracker.component.MainActivity;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.host.MediaSessionHost;
import com.lordavia.musictracker.slider.SliderView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

/**
 * Each test starts the app from MainActivity, with the media session routed to MusicService and
 * real graphics, so that paths and bitmaps behave as on a device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = {MediaSessionHost.Session.class, MediaSessionHost.Controller.class, MediaSessionHost.Transport.class})
public abstract class AppTestBase {
    protected final AppHost host = new AppHost();
    protected MainActivity activity;

    @Before
    public void startApp() {
        // Must come before host.start, so that setup made in an override is already in place when
        // MainActivity is created.
        beforeActivity();
        activity = host.start();
    }

    /** Runs once the application is made, before MainActivity starts. */
    protected void beforeActivity() {
    }

    @After
    public void endProcess() {
        AppHost.newProcess();
    }

    protected <T extends View> T view(int id) {
        return activity.findViewById(id);
    }

    /** Lets that much time pass on the main looper. */
    protected static void waitFor(long millis) {
        // idleFor moves the looper clock forward and runs the messages that fall due by then, so
        // delayed posts and animations within that span finish.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(millis));
        AppHost.settle();
    }

    /** Drags the slider's first noise to the top, to full volume, and lets go. */
    protected static void dragFirstToFull(SliderView slider) {
        long now = SystemClock.uptimeMillis();
        // A twelfth of the width, e.g. 50 px of 600, lies over the first noise; the press starts
        // at a third of the height and the move goes above the top edge (negative y), past the
        // slider's top.
        float x = slider.getWidth() / 12f;
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, slider.getHeight() / 3f, 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, x, -slider.getHeight(), 0));
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, -slider.getHeight(), 0));
        AppHost.settle();
    }

    protected void click(int id) {
        view(id).performClick();
        AppHost.settle();
    }
}
