/*
 * Stand-in for the maker's ad service: one platform's ad unit and placement ids, each named after
 * the platform and the place it serves, as no ad account stands behind them.
 */
package com.lordavia.ad;

public class AdConfig {
    private final String platform;

    AdConfig(String platform) {
        this.platform = platform;
    }

    public String getAdUnitId(String place) {
        return platform + "/" + place;
    }

    public String getPlacementId(String place) {
        return platform + "/" + place;
    }

    public String getDefaultPlacementId() {
        return getPlacementId("default");
    }

    public String getBannerAdUnitId() {
        return getAdUnitId("banner");
    }
}
