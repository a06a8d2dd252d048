/*
 * Constructing a gate calls the activity's onPurchaseExpired unless the adPurchaseByCoinFlagStatus
 * preference is true or the activity already equals the static currentActivity, which it then
 * records; a repeat construction for the same activity therefore does nothing.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import prefs.Prefs;

import word.search.puzzle.game.GameActivity;

public class AdPurchaseGate {
    public static Activity currentActivity;
    private static GameActivity host = null;
    private SharedPreferences prefs;

    public AdPurchaseGate(GameActivity gameActivity) {
        host = gameActivity;
        prefs = host.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
        // Notify each activity only once, and only while ads were not bought with coins
        if (!Prefs.getBoolean(host, "adPurchaseByCoinFlagStatus", false)) {
            if (host != currentActivity) {
                currentActivity = host;
                host.onPurchaseExpired();
            }
        }
    }
}
