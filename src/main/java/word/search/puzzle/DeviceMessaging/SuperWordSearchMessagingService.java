/*
 * Receives Firebase messages and token refreshes. Data messages become a notification built from
 * their "message" and "url" entries, notification payloads are only logged, and each new token
 * triggers a fresh upload.
 */
package word.search.puzzle.DeviceMessaging;

import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import app.dialogs.NotificationHelper;

import prefs.Prefs;

public class SuperWordSearchMessagingService
		extends FirebaseMessagingService {

	@Override
	public void onMessageReceived(RemoteMessage message) {

		Log.d("MyFirebaseMsgService", "From: " + message.getFrom());

		if ( message.getData().size() > 0 ) {
			Log.d("MyFirebaseMsgService", "Message data payload: " + message.getData());

			if ( message.getData() != null ) {
				NotificationHelper.showNotification(this, message.getData().get("message"), message.getData().get("url"));
			}
		}

		if ( message.getNotification() != null ) {
			Log.d("MyFirebaseMsgService", "Message Notification Body: " + message.getNotification().getBody());
			Log.d("MyFirebaseMsgService", "Message Notification getData: " + message.getData());
		}
	}

	@Override
	public void onNewToken(String token) {
		super.onNewToken(token);
		Log.d("MyFirebaseMsgService", "Refreshed token");

		// Clearing the flag before sending marks the new token as not yet uploaded, so
		// uploadTokenIfNeeded retries it if this send does not succeed.
		Prefs.putBoolean(this.getApplicationContext(), "is_device_messaging_pin_send_to_server", false);
		InviteRewardManager.sendPinToServer(this, token);
	}

}
