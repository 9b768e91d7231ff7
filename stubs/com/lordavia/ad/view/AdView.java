/*
 * Stand-in for the maker's ad service: an ad view that loads no ad and so stays empty.
 */
package com.lordavia.ad.view;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private String adUnitId;
    private String placement;
    private int adStyle;

    public AdView(Context context) {
        super(context);
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setPlacement(String placement) {
        this.placement = placement;
    }

    public void setAdStyle(int adStyle) {
        this.adStyle = adStyle;
    }

    public void show(ViewGroup container) {
        container.addView(this);
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
        if (getParent() instanceof ViewGroup) {
            ((ViewGroup) getParent()).removeView(this);
        }
    }
}
