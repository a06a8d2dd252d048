// Stand-in for Meta Audience Network's AudienceNetworkAds: initialize() starts no network; MAX mediation is the only
// way ads reach this app, and its stand-in serves them.
package com.facebook.ads;

import android.content.Context;

public class AudienceNetworkAds {
    public static void initialize(Context context) {
    }
}
