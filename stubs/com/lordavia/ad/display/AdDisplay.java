/*
 * Stand-in for the maker's ad service: ad rows in a list, which stay empty as no ad is loaded.
 */
package com.lordavia.ad.display;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

public class AdDisplay {
    private String adTag;
    private int itemViewTypeOffset;
    private AdAdapter.AdEventListener listener;

    public void setAdTag(String adTag) {
        this.adTag = adTag;
    }

    public void setItemViewTypeOffset(int offset) {
        itemViewTypeOffset = offset;
    }

    public void attach(RecyclerView recyclerView, int adCount) {
    }

    public void setAdEventListener(AdAdapter.AdEventListener listener) {
        this.listener = listener;
    }

    public void showAd(ViewGroup container, int position) {
    }
}
