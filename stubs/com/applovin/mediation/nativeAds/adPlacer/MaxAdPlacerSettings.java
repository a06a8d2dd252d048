// Stand-in for AppLovin MAX's MaxAdPlacerSettings: the native ad unit and how often an ad would repeat in a list.
package com.applovin.mediation.nativeAds.adPlacer;

public class MaxAdPlacerSettings {
    final String adUnitId;
    int repeatingInterval;

    public MaxAdPlacerSettings(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setRepeatingInterval(int interval) {
        repeatingInterval = interval;
    }
}
