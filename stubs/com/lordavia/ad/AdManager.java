/*
 * Stand-in for the maker's ad service, which no registry serves and which is not rebuilt here. It
 * keeps the settings it is given, talks to no server and loads no ad: its views and displays stay
 * empty.
 */
package com.lordavia.ad;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.lordavia.ad.display.AdDisplay;
import com.lordavia.ad.view.AdView;

public class AdManager {
    private static AdManager instance;
    private String platform;
    private Bundle channelConfig;
    private AdSettings settings;
    private int initialDelay;
    private int interval;
    private boolean initialized;

    public static AdManager getInstance() {
        if (instance == null) {
            instance = new AdManager();
        }
        return instance;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setInitialDelay(int seconds) {
        initialDelay = seconds;
    }

    public void setChannelConfig(Bundle config) {
        channelConfig = config;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setSettings(AdSettings settings) {
        this.settings = settings;
    }

    public void init(Context context, String appKey) {
        initialized = true;
    }

    /**
     * Ads are on once initialised for a platform on a channel that may show them.
     */
    public boolean isAdEnabled() {
        return initialized && platform != null && channelConfig != null && channelConfig.getBoolean("show_ad");
    }

    public int getAdInterval() {
        return interval;
    }

    public void showAd(Activity activity) {
    }

    public AdConfig getDefaultAdConfig() {
        return getAdConfig(platform);
    }

    public AdConfig getAdConfig(String platform) {
        return new AdConfig(platform);
    }

    public AdView createBannerView(Activity activity) {
        return new AdView(activity);
    }

    public AdView createAdView(String platform, Activity activity, String placementId) {
        return new AdView(activity);
    }

    public AdView createDefaultAdView(Activity activity, String placementId) {
        return createAdView(platform, activity, placementId);
    }

    public AdDisplay createAdDisplay(String platform, Activity activity, String placementId) {
        return new AdDisplay();
    }

    public AdDisplay createNativeAdDisplay(String platform, Activity activity, String placementId) {
        return new AdDisplay();
    }

    public AdDisplay createDefaultAdDisplay(Activity activity, String placementId) {
        return createAdDisplay(platform, activity, placementId);
    }
}
