/*
 * Stand-in for the maker's core library, which no registry serves. Every channel query and flag
 * is read from the channel given to init: a store name such as "google_play", "facebook", "qq",
 * "oppo" or "xiaomi", with "_pro" at its end for the paid build, which shows no ads and offers no
 * sharing. downloadApp and showMoreApps open the store with a view intent.
 */
package com.lordavia.core.config;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

public class CoreSettings {
    private static CoreSettings instance;
    private final String store;
    private final boolean pro;

    private CoreSettings(String channel) {
        pro = channel.endsWith("_pro");
        store = pro ? channel.substring(0, channel.length() - "_pro".length()) : channel;
    }

    public static void init(String channel, String key) {
        instance = new CoreSettings(channel);
    }

    public static CoreSettings getInstance() {
        return instance;
    }

    public boolean isAdmobChannel() {
        return "google_play".equals(store);
    }

    public boolean isFacebookChannel() {
        return "facebook".equals(store);
    }

    public boolean isQqChannel() {
        return "qq".equals(store);
    }

    public boolean isOppoChannel() {
        return "oppo".equals(store);
    }

    public boolean isXiaomiChannel() {
        return "xiaomi".equals(store);
    }

    /**
     * What the ad library needs to know of the channel: its store and whether it may show ads.
     */
    public Bundle getChannelConfig() {
        Bundle config = new Bundle();
        config.putString("store", store);
        config.putBoolean("show_ad", isShowAd());
        return config;
    }

    public boolean isShowAd() {
        return !pro;
    }

    public boolean isAdAvailable() {
        return !pro;
    }

    public boolean isNeedRemoveAd() {
        return !pro && isAdmobChannel();
    }

    public boolean isShareEnabled() {
        return !pro;
    }

    /**
     * The help video is on a site that only the Google Play channel reaches.
     */
    public boolean isShowHelp() {
        return isAdmobChannel();
    }

    public boolean useFacebookAds() {
        return isShowAd() && isFacebookChannel();
    }

    public boolean useQqAds() {
        return isShowAd() && isQqChannel();
    }

    public boolean useXiaomiAds() {
        return isShowAd() && isXiaomiChannel();
    }

    public void downloadApp(Context context, String packageName) {
        openStore(context, "market://details?id=" + packageName);
    }

    public void showMoreApps(Context context, String developer) {
        openStore(context, "market://search?q=pub:" + developer);
    }

    public static void openStore(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
