/*
 * Checks the get-more page, help, share and the back key on the default channel, reading outgoing
 * intents from the activity's shadow. The help button tries an app intent first; when Robolectric
 * is told to check activities and only a browser resolves the web intent, the same button must
 * start the web link instead.
 */
package com.lordavia.musictracker;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.musictracker.host.AppHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The get-more page, help, ads and back on the paid Google Play channel the app ships with.
 */
public class MorePageTest extends AppTestBase {

    static Intent nextStarted(AppTestBase test) {
        AppHost.settle();
        // getNextStartedActivity removes the intent it returns, so each call sees the next one, or
        // null.
        return shadowOf(test.activity).getNextStartedActivity();
    }

    private void back() {
        // Only a down event is sent, straight to onKeyDown, then 300 ms pass for any page or panel
        // change.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        waitFor(300);
    }

    @Test
    public void thePaidChannelRatesSharesAndHidesAds() {
        assertEquals(View.GONE, view(R.id.btn_ad).getVisibility());
        assertEquals(0, ((ViewGroup) view(R.id.banner_ad)).getChildCount());

        click(R.id.btn_more);
        assertEquals(View.GONE, view(R.id.btn_download_directly).getVisibility());
        assertEquals(View.GONE, view(R.id.btn_get_more_app).getVisibility());
        click(R.id.btn_rate);
        assertEquals(Uri.parse("market://details?id=com.lordavia.musictracker"), nextStarted(this).getData());
        click(R.id.btn_share);
        assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("ShareDialogFragment"));
    }

    @Test
    public void helpOpensTheVideoInAnAppOrElseInTheBrowser() {
        click(R.id.btn_help);
        assertEquals("vnd.youtube", nextStarted(this).getData().getScheme());

        // From here startActivity fails for intents that nothing resolves, so the app intent is
        // refused and only the browser entry added below can handle the web intent.
        shadowOf(activity.getApplication()).checkActivities(true);
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        Intent web = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.youtube.com/watch?v=8pQ3E3zuOvk"));
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(web, browser);
        click(R.id.btn_help);
        assertEquals(web.getData(), nextStarted(this).getData());
    }

    @Test
    public void backPopsAPageThenClosesThePanelThenAsksToExit() {
        click(R.id.btn_more);
        // Back first removes the get-more page; the next back closes the noises panel; a third
        // asks whether to exit.
        back();
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("GetMoreFragment"));

        click(R.id.btn_noises);
        waitFor(300);
        back();
        assertEquals(View.GONE, view(R.id.sliding_container).getVisibility());

        back();
        AlertDialog exit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        // Confirming the exit dialog finishes the activity.
        exit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        AppHost.settle();
        assertTrue(activity.isFinishing());
    }
}
