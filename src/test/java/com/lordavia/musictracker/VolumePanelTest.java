/*
 * Opens the volume panel over the starting mix and works its SliderView with raw touch events.
 * Each event is dispatched at the current uptime and the app is then settled, so the fan view and
 * the players catch up before the asserts. The code treats the slider's width as six slots, one
 * per noise, each with a menu item near its bottom edge; tapMenu taps that item by position. The
 * second test gives a playing source that includes a code the panel does not show, then checks
 * which noise a remove takes from the fan.
 */
package com.lordavia.musictracker;

import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.slider.SliderView;
import com.lordavia.musictracker.view.RingFanView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * The volume panel over the starting mix (fire at 0.7, birds at 0.4): a drag, a remove, a refused
 * remove of the last noise and an add.
 */
public class VolumePanelTest extends AppTestBase {
    /**
     * Each test sets this once the panel is open; touch and tapMenu need it.
     */
    private SliderView slider;

    private void touch(int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // The event goes straight to the slider, so no parent sees or intercepts it.
        slider.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
        AppHost.settle();
    }

    /** Taps the menu item under a slot: remove under a noise, add under the first empty slot. */
    private void tapMenu(int slot) {
        float density = activity.getResources().getDisplayMetrics().density;
        // This is the centre of the slot; for a 600 px wide slider, slot 1 gives 600 / 6 × 1.5 =
        // 150 px.
        float x = slider.getWidth() / 6f * (slot + 0.5f);
        // The tap lands 26 dp above the bottom edge, converted to pixels; at density 2 and height
        // 800 that is 800 − 52 = 748 px.
        float y = slider.getHeight() - 26 * density;
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    @Test
    public void dragRemoveAndAddNoisesInThePanel() {
        click(R.id.play_pause);
        waitFor(400);
        RingFanView fan = MainPageTest.currentPage(this).getFanView();
        click(R.id.btn_volume);
        waitFor(300);
        slider = view(R.id.volume_slider);
        assertEquals(View.VISIBLE, view(R.id.sliding_container).getVisibility());
        assertEquals("21#0.7,13#0.4", slider.getVolumeSource());

        // width / 12 is the centre of the first of six slots, and 3 × x is the centre of the
        // second.
        float x = slider.getWidth() / 12f;
        // Moving to −height, above the top edge, takes the first volume past full, and it settles
        // at 1.0: fire goes from 0.7 to 1.0.
        touch(MotionEvent.ACTION_DOWN, x, slider.getHeight() / 3f);
        touch(MotionEvent.ACTION_MOVE, x, -slider.getHeight());
        // The fan already shows the new volume during the move, before the finger lifts.
        assertEquals("21#1.0,13#0.4", fan.getVolumeSource());
        touch(MotionEvent.ACTION_UP, x, -slider.getHeight());
        assertEquals(1f, shadowOf(host.players.get(0)).getLeftVolume(), 1e-6);
        // A drag that the parent takes over ends with a cancel, and its volume still counts.
        touch(MotionEvent.ACTION_DOWN, 3 * x, slider.getHeight() / 3f);
        touch(MotionEvent.ACTION_MOVE, 3 * x, -slider.getHeight());
        touch(MotionEvent.ACTION_CANCEL, 3 * x, -slider.getHeight());
        assertEquals(1f, shadowOf(host.players.get(1)).getLeftVolume(), 1e-6);

        // Slot 0 holds 21; removing it leaves "13#1.0" on both views and stops the first player.
        tapMenu(0);
        assertEquals("13#1.0", slider.getVolumeSource());
        assertEquals("13#1.0", fan.getVolumeSource());
        assertFalse(host.players.get(0).isPlaying());

        // Removing the last noise is refused with the at_least_keep_one toast, and the source
        // stays unchanged.
        tapMenu(0);
        assertEquals("13#1.0", slider.getVolumeSource());
        assertEquals(activity.getString(R.string.at_least_keep_one), ShadowToast.getTextOfLatestToast());

        // Slot 1 is now empty, so its menu opens the noise chooser; two picks, at list positions 1
        // and 2, plus next bring the mix to three noises.
        tapMenu(1);
        RecyclerView list = activity.getSupportFragmentManager().findFragmentByTag("NoiseChooseFragment#2").getView().findViewById(R.id.list);
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        list.findViewHolderForAdapterPosition(2).itemView.performClick();
        AppHost.settle();
        activity.getSupportFragmentManager().findFragmentByTag("NoiseChooseFragment#2").getView().findViewById(R.id.btn_next).performClick();
        waitFor(400);
        assertEquals(3, fan.getMixItems().size());
        assertEquals(fan.getVolumeSource(), slider.getVolumeSource());
        // The test counts playing players rather than the list's size, because the removed player
        // for 21 stays in the list, stopped.
        int playing = 0;
        for (android.media.MediaPlayer player : host.players) {
            playing += player.isPlaying() ? 1 : 0;
        }
        assertEquals(3, playing);

        // A click on the container hides the panel and removes BaseVolumeChangeFragment.
        click(R.id.sliding_container);
        waitFor(300);
        assertEquals(View.GONE, view(R.id.sliding_container).getVisibility());
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("BaseVolumeChangeFragment"));
    }

    @Test
    public void aRemovedSliderTakesItsOwnNoiseWhenTheSourceNamesAnUnknownOne() {
        // The slider shows only 21 and 13 from this source, while the fan keeps 999 as well.
        activity.setPlayingSource("21#0.7,999#0.5,13#0.4");
        AppHost.settle();
        RingFanView fan = MainPageTest.currentPage(this).getFanView();
        click(R.id.btn_volume);
        waitFor(300);
        slider = view(R.id.volume_slider);
        assertEquals("21#0.7,13#0.4", slider.getVolumeSource());

        // Slot 1 on the slider is 13, the third item in the fan's source. The remove takes 13 from
        // both views and leaves 999 in the fan, rather than removing the fan's item at index 1.
        tapMenu(1);
        assertEquals("21#0.7", slider.getVolumeSource());
        assertEquals("21#0.7,999#0.5", fan.getVolumeSource());
    }
}
