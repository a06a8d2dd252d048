package app.core;

import android.net.Uri;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;

import prefs.Prefs;
import word.search.puzzle.game.GameActivity;

/**
 * First start of a Play Store install: reads the install referrer of an invite link and keeps its
 * click id and the inviting device's messaging id, which InviteRewardManager sends once this
 * device's own messaging pin is on the server, and the shared theme's id, which SplashActivity
 * opens above the theme list.
 */
public class StoreHelper {

	public StoreHelper(final GameActivity activity) {
		final InstallReferrerClient client = InstallReferrerClient.newBuilder(activity).build();
		client.startConnection(new InstallReferrerStateListener() {
			@Override
			public void onInstallReferrerSetupFinished(int responseCode) {
				try {
					if (responseCode == InstallReferrerClient.InstallReferrerResponse.OK) {
						Uri referrer = Uri.parse("?" + client.getInstallReferrer().getInstallReferrer());
						if (referrer.getQueryParameter("clickid") != null)
							Prefs.putString(activity, "new_install_click_id", referrer.getQueryParameter("clickid"));
						if (referrer.getQueryParameter("senderid") != null)
							Prefs.putString(activity, "app_invitation_sender_gcm_reg_id", referrer.getQueryParameter("senderid"));
						if (referrer.getQueryParameter("themeid") != null) // the launcher opens the shared theme
							Prefs.putString(activity, "referrer_theme_id", referrer.getQueryParameter("themeid"));
					}
					client.endConnection();
				} catch (Exception e) {
					GameActivity.logException(e);
				}
			}

			@Override
			public void onInstallReferrerServiceDisconnected() {
			}
		});
	}
}
