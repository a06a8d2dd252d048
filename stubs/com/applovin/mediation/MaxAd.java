// Stand-in for AppLovin MAX's MaxAd: the loaded ad, known by its ad unit id.
package com.applovin.mediation;

public interface MaxAd {
    String getAdUnitId();
}
