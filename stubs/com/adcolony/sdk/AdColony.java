// Stand-in for the AdColony ad SDK: configure() starts no network; MAX mediation is the only way ads reach this app,
// and its stand-in serves them.
package com.adcolony.sdk;

import android.app.Activity;

public class AdColony {
    public static void configure(Activity activity, String appId) {
    }
}
