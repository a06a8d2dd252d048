// Stand-in for AppLovin MAX's MaxReward: the amount the network grants.
package com.applovin.mediation;

public interface MaxReward {
    int getAmount();
}
