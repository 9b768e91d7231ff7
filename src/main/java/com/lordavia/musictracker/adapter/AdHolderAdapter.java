/*
 * Base list adapter that also holds an optional AdDisplay; subclasses read it through getAdDisplay
 * to fill ad rows, and it is null until setAdDisplay is called.
 */
package com.lordavia.musictracker.adapter;

import com.lordavia.ad.display.AdDisplay;

/**
 * 该适配器，当需要显示广告时候就可以使用
 */
public abstract class AdHolderAdapter extends BaseListAdapter {
    private AdDisplay adDisplay;

    protected AdDisplay getAdDisplay() {
        return adDisplay;
    }

    public void setAdDisplay(AdDisplay adDisplay) {
        this.adDisplay = adDisplay;
    }

}
