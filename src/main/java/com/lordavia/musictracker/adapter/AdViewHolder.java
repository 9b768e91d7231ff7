/*
 * View holder for ad rows; it looks up the ad_container LinearLayout in the inflated row when it
 * is constructed.
 */
package com.lordavia.musictracker.adapter;

import android.view.View;
import android.widget.LinearLayout;

import com.lordavia.musictracker.R;

/**
 * 显示广告的ViewHolder
 */
public class AdViewHolder extends BaseViewHolder {
    public LinearLayout adContainer;

    public AdViewHolder(View v) {
        super(v);
        adContainer = findView(R.id.ad_container);
    }
}
