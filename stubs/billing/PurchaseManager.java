// Stand-in for the store's billing service (Google Play Billing) behind the coin packs. There is no
// store here: every purchase answers unpaid, so no coins are credited.
package billing;

import android.app.Activity;

public class PurchaseManager {

    public void purchaseCoins(int coins, Activity activity) {
    }
}
