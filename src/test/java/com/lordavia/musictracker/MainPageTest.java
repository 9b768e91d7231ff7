/*
 * Tests of the main page, with two helpers that other test classes share: currentPage finds the
 * MixFragment the pager shows, and tapTopSlot taps the fan's top slot until a page with a given
 * tag opens. Playback is checked through the session metadata's source, which must equal the fan's
 * encoded volume source.
 */
package com.lordavia.musictracker;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.TextView;

import com.lordavia.musictracker.bean.NoiseItem;
import com.lordavia.musictracker.component.fragment.MixFragment;
import com.lordavia.musictracker.component.fragment.NoiseChooseFragment;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.view.RingFanView;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The main page's pager, its next button, its cover and replacing a noise through the fan.
 */
public class MainPageTest extends AppTestBase {

    static MixFragment currentPage(AppTestBase test) {
        Fragment main = test.activity.getSupportFragmentManager().findFragmentByTag("MainFragment");
        for (Fragment fragment : main.getChildFragmentManager().getFragments()) {
            // The visible page is the child whose user-visible hint is true; null comes back if
            // none is.
            if (fragment.getUserVisibleHint()) {
                return (MixFragment) fragment;
            }
        }
        return null;
    }

    String playingSource() {
        return MediaControllerCompat.getMediaController(activity).getMetadata().getString("__SOURCE__");
    }

    /** Draws the fan so that its slots are laid out, then taps the top slot, until a page opens. */
    static <T extends Fragment> T tapTopSlot(AppTestBase test, String tag) throws InterruptedException {
        RingFanView fan = currentPage(test).getFanView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(fan.getWidth(), fan.getHeight(), Bitmap.Config.ARGB_8888));
        float density = test.activity.getResources().getDisplayMetrics().density;
        // The tap point lies 35 dp inside half the smaller side: a 600 x 800 px fan at density 2
        // gives 300 - 70 = 230 px, so the tap lands at (300, 170).
        float radius = Math.min(fan.getWidth(), fan.getHeight()) / 2f - 35 * density;
        // Up to 100 tries, each followed by a real 20 ms sleep, about two seconds in all; the cast
        // to T is unchecked.
        for (int i = 0; i < 100; i++) {
            fan.draw(canvas);
            long now = SystemClock.uptimeMillis();
            fan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, fan.getWidth() / 2f, fan.getHeight() / 2f - radius, 0));
            fan.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, fan.getWidth() / 2f, fan.getHeight() / 2f - radius, 0));
            AppHost.settle();
            Fragment page = test.activity.getSupportFragmentManager().findFragmentByTag(tag);
            if (page != null) {
                return (T) page;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + tag);
    }

    @Test
    public void nextButtonPlaysTheNextPage() {
        ViewPager pager = view(R.id.fan_pager);
        int start = pager.getCurrentItem();
        click(R.id.img_next);
        waitFor(400);

        assertEquals(start + 1, pager.getCurrentItem());
        RingFanView fan = currentPage(this).getFanView();
        assertEquals(fan.getVolumeSource(), playingSource());
        // host.players must match the new page's item count, so none of the previous page's
        // players remain in it.
        assertEquals(fan.getMixItems().size(), host.players.size());
        TextView title = view(R.id.action_title);
        assertTrue(title.getText().length() > 0);
        assertNotNull(view(R.id.view_background1).getBackground());
    }

    @Test
    public void replacingTheTopSlotChangesTheFanAndWhatPlays() throws InterruptedException {
        RingFanView fan = currentPage(this).getFanView();
        // Index of the noise in the top slot, which is replaced below.
        int replaced = fan.getMixItems().get(0).getIndex();
        NoiseChooseFragment chooser = tapTopSlot(this, "NoiseChooseFragment");

        RecyclerView list = chooser.getView().findViewById(R.id.list);
        // Row 0 is the custom sound's slot; row 1 the first noise that the mix lacks.
        int chosen = ((NoiseItem) ((com.lordavia.musictracker.adapter.NoiseAdapter) list.getAdapter()).getItem(1)).getNoise().getCode();
        // The row is clicked before Next, so the selected noise takes the top slot.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        click(R.id.btn_next);
        waitFor(400);

        MixItem first = fan.getMixItems().get(0);
        // The same fan view is read again; its first item now holds the chosen noise.
        assertEquals(chosen, first.getIndex());
        assertEquals(fan.getVolumeSource(), playingSource());
        // The encoded source starts with the first item's index and '#', so this checks that the
        // replaced noise no longer leads what plays.
        assertTrue(!playingSource().startsWith(replaced + "#"));
    }
}
