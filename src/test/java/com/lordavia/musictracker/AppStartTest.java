/*
 * Checks the state right after the shared harness starts MainActivity: how many pages each pager
 * holds and that a media controller is attached.
 */
package com.lordavia.musictracker;

import android.support.v4.media.session.MediaControllerCompat;
import android.support.v4.view.ViewPager;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

/**
 * Starts the app as the README says: MainActivity with its main page and the combines panel,
 * connected to MusicService.
 */
public class AppStartTest extends AppTestBase {

    @Test
    public void startsWithTheMainPageFilledAndTheControllerConnected() {
        ViewPager pager = view(R.id.fan_pager);
        // 3 asset mixes, 8 single noises and the current source inserted among them.
        assertEquals(12, pager.getAdapter().getCount());
        ViewPager tabs = view(R.id.pager);
        // The panel's three tabs: sounds, recommended mixes and My combine.
        assertEquals(3, tabs.getAdapter().getCount());
        // getMediaController is null until a controller has been set on the activity.
        assertNotNull(MediaControllerCompat.getMediaController(activity));
    }
}
