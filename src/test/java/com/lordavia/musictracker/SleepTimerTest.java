/*
 * Starts playback and sets a one-minute sleep timer through the countdown's minute wheel. The
 * first test moves the clock on to check the time left, then the pause and the time-up page at the
 * minute's end, then that continuing resumes every player. The reset test opens the countdown
 * again and resets it. It then checks that more than a minute later no time-up page has appeared,
 * the end time reads 0, and playback goes on.
 */
package com.lordavia.musictracker;

import android.media.MediaPlayer;
import android.widget.Button;

import com.aigestudio.wheelpicker.WheelPicker;
import com.lordavia.musictracker.playback.SleepTimer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The sleep timer set from the countdown, its time-up page, and its reset.
 */
public class SleepTimerTest extends AppTestBase {

    /**
     * This is true only when at least one player exists and every player is playing; an empty list
     * counts as not playing.
     */
    private boolean playing() {
        boolean playing = !host.players.isEmpty();
        for (MediaPlayer player : host.players) {
            playing &= player.isPlaying();
        }
        return playing;
    }

    private void setOneMinute() {
        click(R.id.play_pause);
        waitFor(400);
        click(R.id.view_counter);
        waitFor(300);
        WheelPicker minutes = view(R.id.wheelM);
        // The tests treat wheel position 1 as one minute: 30 s in, about 30 000 ms are left, and
        // 61 s in, the timer has fired.
        minutes.setSelectedItemPosition(1);
        click(R.id.btn_ok);
    }

    @Test
    public void theTimerPausesPlaybackAndShowsTheTimeUpPage() {
        setOneMinute();
        waitFor(30_000);
        // The service reports the time left, about half the minute, as it counts down.
        assertEquals(30_000, SleepTimer.getInstance().getEndTime(), 1_500);
        assertTrue(playing());

        // 30 s plus 31 s passes the 60 s mark, so the timer has fired by now.
        waitFor(31_000);
        assertTrue(host.players.size() > 0 && !host.players.get(0).isPlaying());
        assertEquals(activity.getString(R.string.play), ((Button) view(R.id.play_pause)).getText().toString());
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("TimeUpFragment"));

        // Continue removes the time-up page and resumes every player.
        click(R.id.btn_continue);
        waitFor(100);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TimeUpFragment"));
        assertTrue(playing());
    }

    @Test
    public void resetCancelsTheTimer() {
        setOneMinute();
        click(R.id.view_counter);
        waitFor(300);
        click(R.id.btn_reset);
        // 61 s outlasts the minute that was set, so a timer still running would have shown the
        // time-up page and paused playback.
        waitFor(61_000);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("TimeUpFragment"));
        assertEquals(0, SleepTimer.getInstance().getEndTime());
        assertTrue(playing());
    }
}
