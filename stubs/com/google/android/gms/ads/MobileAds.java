// Stand-in for Google Mobile Ads' MobileAds: initialize() starts no network; MAX mediation is the only way ads reach
// this app, and its stand-in serves them.
package com.google.android.gms.ads;

import android.content.Context;

public class MobileAds {
    public static void initialize(Context context) {
    }
}
