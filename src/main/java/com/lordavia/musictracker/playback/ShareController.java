/*
 * Decides whether sharing is on and shows the share dialog. canShare ignores its context and
 * returns the share flag from CoreSettings; MainActivity uses the same check to decide whether to
 * show ads. showShareDialog opens a ShareDialogFragment built with null data under its own tag.
 * getInstance creates the single instance lazily.
 */
package com.lordavia.musictracker.playback;

import android.content.Context;
import android.support.v4.app.FragmentActivity;

import com.lordavia.core.config.CoreSettings;
import com.lordavia.musictracker.component.fragment.ShareDialogFragment;

public class ShareController {
    private static ShareController instance;

    public static  final ShareController getInstance() {
        if (instance == null) {
            instance = new ShareController();
        }
        return instance;
    }

    public ShareController() {

    }

    public void prepareShare(FragmentActivity activity) {

    }

    public boolean canShare(Context context) {
        return CoreSettings.getInstance().isShareEnabled();
    }

    public void showShareDialog(FragmentActivity activity) {
        ShareDialogFragment fragment = ShareDialogFragment.newInstance(null);
        fragment.show(activity.getSupportFragmentManager(), "ShareDialogFragment");
    }
}
