/*
 * Fetches the Firebase messaging token and either uploads it through
 * InviteRewardManager.sendPinToServer or hands it to a caller's callback. The upload happens only
 * when the upload flag in preferences is not yet set. Both calls return at once, and the token
 * arrives later in a completion listener.
 */
package word.search.puzzle.DeviceMessaging;

import android.content.Context;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;

import app.common.SuccessCallback;

import prefs.Prefs;

import word.search.puzzle.game.GameActivity;

public class MessagingTokenSync {

    public static void uploadTokenIfNeeded(final GameActivity activity){
        try {
            // Skips the fetch entirely once a server reply has marked the token as uploaded;
            // onNewToken in the messaging service clears the flag again.
            if (!Prefs.getBoolean(activity.getApplicationContext(), "is_device_messaging_pin_send_to_server", false)) {
                FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if ( !task.isSuccessful() ) {
                            return;
                        }
                        // Get the registration token
                        String token = task.getResult();
                        InviteRewardManager.sendPinToServer( activity, token );
                    }
                });
            }
        } catch(Exception e){
            GameActivity.logException(e);
        }
    }

    public static void requestToken(Context context, final SuccessCallback callback) {
        try {
            FirebaseMessaging.getInstance().getToken().addOnCompleteListener(new OnCompleteListener<String>() {
                @Override
                public void onComplete(Task<String> task) {
                    // A failed token fetch is dropped silently, so the callback is not invoked in
                    // that case; a null callback also just discards the token.
                    if ( !task.isSuccessful() ) {
                        return;
                    }

                    if ( callback != null ) {
                        callback.onSuccess(task.getResult());
                    }
                }
            });
        } catch(Exception e){
            GameActivity.logException(e);
        }
    }
}
