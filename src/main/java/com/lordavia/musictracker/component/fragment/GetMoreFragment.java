/*
 * Builds the "get more" page: buttons for downloading, more apps, rating, sharing and removing
 * ads, plus an optional ad banner. setupViews sets button visibility from the two CoreSettings ad
 * flags and routes every button click to onClick. When sharing is possible, it also creates an ad
 * view for the setting_page placement from the first enabled provider. The ad view is kept in a
 * field so onDestroy can release it.
 */
package com.lordavia.musictracker.component.fragment;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;

import com.lordavia.ad.AdManager;
import com.lordavia.core.config.CoreSettings;
import com.lordavia.core.util.CoreUtils;
import com.lordavia.musictracker.R;
import com.lordavia.musictracker.playback.ShareController;

/**
 * 更多精彩
 */
public class GetMoreFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Stays null when no ad was created, and onDestroy checks for that.
     */
    private com.lordavia.ad.view.AdView adView = null;


    @Nullable
    @Override
    protected void setupViews(Bundle savedInstanceState) {
        setTitle(getString(R.string.get_more));
        View btnDownloadDirectly = findView(R.id.btn_download_directly);
        View btnGetMoreApp = findView(R.id.btn_get_more_app);
        View btnRemoveAd = findView(R.id.btn_remove_ad);

        boolean isAdAvailable = CoreSettings.getInstance().isAdAvailable();
        boolean isNeedRemoveAd = CoreSettings.getInstance().isNeedRemoveAd();

        // Download shows only when both flags are true, and more-apps shows whenever ads are
        // available; with ads unavailable, both are hidden.
        if (isAdAvailable && isNeedRemoveAd) {
            btnDownloadDirectly.setVisibility(View.VISIBLE);
            btnGetMoreApp.setVisibility(View.VISIBLE);
            btnRemoveAd.setVisibility(View.GONE);
        } else if (isAdAvailable) {
            btnDownloadDirectly.setVisibility(View.GONE);
            btnGetMoreApp.setVisibility(View.VISIBLE);
            btnRemoveAd.setVisibility(View.GONE);
        } else {
            btnDownloadDirectly.setVisibility(View.GONE);
            btnGetMoreApp.setVisibility(View.GONE);
            btnRemoveAd.setVisibility(View.GONE);
        }

        btnDownloadDirectly.setOnClickListener(this);
        btnGetMoreApp.setOnClickListener(this);
        btnRemoveAd.setOnClickListener(this);
        findView(R.id.btn_rate).setOnClickListener(this);
        findView(R.id.btn_share).setOnClickListener(this);

        // The banner is tried only when ShareController reports that sharing is possible.
        if (ShareController.getInstance().canShare(getContext())) {
            ViewGroup adContainer = findView(R.id.ad_container);
            AdManager adManager = AdManager.getInstance();
            try {
                String settingPage;
                // Provider flags are checked in a fixed order and the first true one wins. With
                // none set, the default config and its default placement id are used.
                if (CoreSettings.getInstance().useFacebookAds()) {//facebook
                    settingPage = adManager.getAdConfig("facebook").getPlacementId("setting_page");
                    adView = adManager.createAdView("facebook", getActivity(), settingPage);
                    adView.setAdStyle(1);
                } else if (CoreSettings.getInstance().useQqAds()) {//qq
                    settingPage = adManager.getAdConfig("qq").getPlacementId("setting_page");
                    adView = adManager.createAdView("qq", getActivity(), settingPage);
                } else if (CoreSettings.getInstance().useXiaomiAds()) {//xiaomi
                    settingPage = adManager.getAdConfig("xiaomi").getPlacementId("setting_page");
                    adView = adManager.createAdView("xiaomi", getActivity(), settingPage);
                } else {
                    settingPage = adManager.getDefaultAdConfig().getDefaultPlacementId();
                    adView = adManager.createDefaultAdView(getActivity(), settingPage);
                }
                // Every provider branch tags the view with the same placement key before it is
                // attached to the container.
                adView.setPlacement("setting_page");
                adView.show(adContainer);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected int getFakeStatusBarColor() {
        return R.color.colorPrimaryDark;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_get_more;
    }

    public static final Fragment newInstance() {
        return new GetMoreFragment();
    }

    @Override
    public void onClick(View v) {
        // Dispatches on view id, and clicks from any other view are ignored.
        if (v.getId() == R.id.btn_download_directly) {
            CoreSettings.getInstance().downloadApp(getContext(), "com.lordavia.whitenoise.pro");
        } else if (v.getId() == R.id.btn_get_more_app) {
            CoreSettings.getInstance().showMoreApps(getContext(), "M.T Player");
        } else if (v.getId() == R.id.btn_rate) {
            CoreUtils.rateApp(getContext());
        } else if (v.getId() == R.id.btn_share) {
            ShareController.getInstance().showShareDialog(getActivity());//开启分享
        } else if (v.getId() == R.id.btn_remove_ad) {//在设置页-移除广告
            ShareController.getInstance().prepareShare(getActivity());
        }
    }

    @Override
    public void onDestroy() {
        // Releases the ad view before the fragment is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }
}
