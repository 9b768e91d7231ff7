/*
 * Puts a two-item mix into the store before the activity starts, then pages the main pager until a
 * page shows that mix. It then drags the mix's first volume to full on the volume slider. Finally
 * it checks that the store's only mix was rewritten with the new volume. Items encode as
 * code#volume pairs joined by commas.
 */
package com.lordavia.musictracker;

import android.support.v4.view.ViewPager;

import com.lordavia.musictracker.dblib.Mix;
import com.lordavia.musictracker.dblib.MixItem;
import com.lordavia.musictracker.dblib.MusicStore;
import com.lordavia.musictracker.dblib.MusicStoreImpl;
import com.lordavia.musictracker.host.AppHost;
import com.lordavia.musictracker.slider.SliderView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;

import static com.lordavia.musictracker.MainPageTest.currentPage;
import static org.junit.Assert.assertEquals;

/**
 * A page whose mix is saved in music.db saves the changes made to it.
 */
public class SavedMixPageTest extends AppTestBase {
    @Override
    protected void beforeActivity() {
        MusicStore store = MusicStoreImpl.getInstance(RuntimeEnvironment.getApplication());
        // nextMixId hands back a Mix that saveMix stores with these items; 8 at 0.2 and 5 at 0.6
        // encode to "8#0.2,5#0.6", the string the page loop below looks for.
        Mix mix = store.nextMixId();
        mix.setName("Stream Waves");
        store.saveMix(mix, Arrays.asList(new MixItem(8, 0.2f), new MixItem(5, 0.6f)));
    }

    @Test
    public void aVolumeChangeOnItsPageIsSaved() {
        ViewPager pager = view(R.id.fan_pager);
        // Tries pages 0, 1, 2 and on, settling after each, until the current page's fan view shows
        // the saved mix's source.
        for (int i = 0; !"8#0.2,5#0.6".equals(currentPage(this).getFanView().getVolumeSource()); i++) {
            pager.setCurrentItem(i);
            AppHost.settle();
        }
        click(R.id.btn_volume);
        waitFor(300);
        SliderView slider = view(R.id.volume_slider);
        // Dragging the first slider to full turns 8#0.2 into 8#1.0 and leaves 5 at 0.6. The store
        // still holding exactly one mix shows that the change overwrote the saved mix rather than
        // adding a new one.
        dragFirstToFull(slider);
        AppHost.settle();
        List<Mix> saved = MusicStoreImpl.getInstance(activity).getAllMixes();
        assertEquals(1, saved.size());
        assertEquals("8#1.0,5#0.6", saved.get(0).encodeItems());
    }
}
