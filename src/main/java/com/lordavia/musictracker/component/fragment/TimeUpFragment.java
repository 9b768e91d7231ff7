/*
 * Offers two ways out on a black background. Continue pops this page and resumes playback through
 * the activity's media controller if one is set. Back goes through the activity's own back
 * handling.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.media.session.MediaControllerCompat;
import android.view.View;

import com.lordavia.musictracker.R;

public class TimeUpFragment extends BaseFragment {
    public static Fragment newInstance() {
        return new TimeUpFragment();
    }

    @Override
    @Nullable
    protected void setupViews(Bundle savedInstanceState) {
        findView(R.id.btn_continue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks after the fragment is detached are ignored, since getActivity would then
                // return null.
                if (isAdded()) {
                    getMainCallbacks().goBack();
                    MediaControllerCompat controllerCompat = MediaControllerCompat.getMediaController(getActivity());
                    if (controllerCompat != null) {
                        controllerCompat.getTransportControls().play();
                    }
                }
            }
        });
        findView(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
    }

    @Override
    protected int getBackgroundColor() {
        return android.R.color.black;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_timeup;
    }
}
