/*
 * Repeats main-page and get-more checks with a different channel set up before MainActivity
 * starts, and expects the ad views and both store buttons that MorePageTest expects hidden.
 */
package com.lordavia.musictracker;

import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.net.Uri;

import com.lordavia.ad.AdManager;
import com.lordavia.core.config.CoreSettings;
import com.lordavia.musictracker.adapter.NoiseAdapter;

import org.junit.Test;

import static com.lordavia.musictracker.MorePageTest.nextStarted;
import static org.junit.Assert.assertEquals;

/**
 * The free build of the same store: ads and the other apps show, through the stand-ins.
 */
public class FreeChannelTest extends AppTestBase {

    @Override
    protected void beforeActivity() {
        // Runs in beforeActivity so the channel config, handed to AdManager next, is in place
        // before the activity is created.
        CoreSettings.init("google_play", "");
        AdManager.getInstance().setChannelConfig(CoreSettings.getInstance().getChannelConfig());
    }

    @Test
    public void adsHelpAndOtherAppsShow() {
        // One child in the banner container, with the ad button visible.
        assertEquals(1, ((ViewGroup) view(R.id.banner_ad)).getChildCount());
        assertEquals(View.VISIBLE, view(R.id.btn_ad).getVisibility());
        click(R.id.btn_ad);

        click(R.id.btn_more);
        assertEquals(1, ((ViewGroup) view(R.id.ad_container)).getChildCount());
        click(R.id.btn_download_directly);
        // Both store buttons, hidden on the default channel, now start market: uris.
        assertEquals(Uri.parse("market://details?id=com.lordavia.whitenoise.pro"), nextStarted(this).getData());
        click(R.id.btn_get_more_app);
        assertEquals(Uri.parse("market://search?q=pub:M.T Player"), nextStarted(this).getData());
    }

    @Test
    public void theChooserLeadsWithAnAdRow() throws InterruptedException {
        Fragment chooser = MainPageTest.tapTopSlot(this, "NoiseChooseFragment");
        RecyclerView list = chooser.getView().findViewById(R.id.list);
        NoiseAdapter adapter = (NoiseAdapter) list.getAdapter();
        // Row 0 has view type 0, and the playing row, of type 1, sits at position 1 after it.
        assertEquals(0, adapter.getItemViewType(0));
        assertEquals(1, adapter.getPlayingPosition());
        assertEquals(1, adapter.getItemViewType(1));
    }
}
