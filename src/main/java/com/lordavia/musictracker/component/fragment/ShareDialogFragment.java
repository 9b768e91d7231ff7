/*
 * Shows the share grid layout as a dialog in the app's alert dialog style. The factory stores the
 * share data in the arguments under ARGS_SHARE_DATA. The view is inflated without attaching it to
 * the container, because the dialog hosts it.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.musictracker.R;
import com.lordavia.musictracker.bean.ShareData;

public class ShareDialogFragment extends DialogFragment {

    public static ShareDialogFragment newInstance(ShareData shareData) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("ARGS_SHARE_DATA", shareData);
        ShareDialogFragment fragment = new ShareDialogFragment();
        fragment.setArguments(bundle);

        return fragment;
    }

    @Override
    public int getTheme() {
        return R.style.AppCompatAlertDialogStyle;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.share_grid, container, false);
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
    }
}
