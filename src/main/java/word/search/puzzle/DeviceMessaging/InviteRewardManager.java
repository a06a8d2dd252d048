/*
 * Registers the device's messaging token with the game server and, once the server accepts it,
 * follows up with the invitation-hint claim and any pending new-install click. sendPinToServer
 * stores the context in a static field that claimInvitationHints, broadcastHintsEarned and
 * sendNewInstallClick all read, so it has to run before them. Each request sets a response
 * callback on the ApiClient and then sends. The callbacks record progress in preferences, so later
 * runs skip or retry each step.
 */
package word.search.puzzle.DeviceMessaging;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;

import app.common.Endpoints;

import app.common.GameConfig;

import network.ApiClient;

import prefs.Prefs;

import org.json.JSONObject;

import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class InviteRewardManager {

    /**
     * Set only by sendPinToServer; every other method here dereferences it.
     */
    private static Context appContext;

    protected static void sendPinToServer(Context context, final String pin){
        appContext = context;

        // The request is built and sent from a new thread, and any exception while building it is
        // swallowed.
        new Thread() {
            @Override
            public void run() {
                try {
                    JSONObject api_param = new JSONObject();
                    api_param.put("action", "sperwrdsrch_pininsert");
                    api_param.put("device", "AP");
                    api_param.put("uid", "0");
                    api_param.put("pin", pin);
                    api_param.put("ver", GameConfig.APP_VERSION);
                    // The device is identified by its Android ID, read through the application
                    // context.
                    api_param.put("deviceid", Settings.Secure.getString(appContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
                    String url = "https://api.puzzlehost.example/engine/" + Endpoints.indexPage;
					ApiClient apiClient = ApiClient.getInstance();
					apiClient.setCallback(new ApiClient.ResponseCallback() {
						@Override
						public void onResponse(boolean success, JSONObject json) {
							if ( json != null ) {
								try {
									String response = json.getString("check");
									// Only a check value of exactly "success" marks the token as
									// uploaded. That flag stops
									// MessagingTokenSync.uploadTokenIfNeeded from sending again
									// until onNewToken clears it.
									if (response != null && response.equals("success")) {
										Prefs.putBoolean(appContext.getApplicationContext(), "is_device_messaging_pin_send_to_server", true);
										String pinId = json.getString("pinid");
										if (pinId != null && pinId.length() > 0) {
											Prefs.putString(appContext.getApplicationContext(), "app_invited_referrer_code", pinId);
											// The hint claim runs only when an inviting sender's
											// ID has been stored and the token is non-empty.
											if (Prefs.getString(appContext.getApplicationContext(), "app_invitation_sender_gcm_reg_id", "").length() > 0 && pin.length() > 0) {
												claimInvitationHints();
											}
											//check if sendNewInstallClick is pending, then call it
											if (Prefs.getString(appContext.getApplicationContext(), "new_install_click_id", "").length() > 0) {
												sendNewInstallClick();
											}
										}
									}
								} catch (Exception e) {
									GameActivity.logException(e);
								}
							}
						}
					});
					apiClient.sendRequest(url, api_param, appContext);
                }catch (Exception ignored){}
            }
        }.start();
    }

   /**
    * Asks the server to credit hints for the invitation from the stored sender ID. If appContext
    * is not yet set, the resulting exception is swallowed and nothing is sent.
    */
   public static void claimInvitationHints(){

       JSONObject api_param = new JSONObject();
       try {
           api_param.put("installedid", Settings.Secure.getString(appContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
           api_param.put("senderid", Prefs.getString(appContext, "app_invitation_sender_gcm_reg_id", ""));
           String url = "https://api.puzzlehost.example/engine/freehintpush.php";
		   ApiClient apiClient = ApiClient.getInstance();
		   apiClient.setCallback(new ApiClient.ResponseCallback() {
			   @Override
			   public void onResponse(boolean success, JSONObject json) {
				   if ( json != null ) {
					   try {
						   String response = json.getString("check");
						   if (response != null) {
							   if (response.equalsIgnoreCase("success")) {
								   // The sender ID is cleared whatever the check value is, so each
								   // stored sender is claimed at most once. A reply with no check
								   // key throws instead and leaves the ID stored.
								   Prefs.putString(appContext, "app_invitation_sender_gcm_reg_id", "");
								   String freehints = json.getString("freehints");
								   if (freehints != null && freehints.length() > 0) {
									   // A non-numeric freehints value throws here and is logged,
									   // but the sender ID has already been cleared.
									   int hints_earned = Integer.parseInt(freehints);
									   //store and broadcast the earned hints
									   SharedPreferences prefs = appContext.getSharedPreferences("Date", Context.MODE_PRIVATE);
									   SharedPreferences.Editor edit = prefs.edit();
									   // Adds the new hints to the running total; for example, a
									   // stored 5 plus freehints "3" saves 8. commit writes
									   // synchronously before the broadcast.
									   int totalhints = prefs.getInt("Hint_earn",0);
									   totalhints += hints_earned;
									   edit.putInt("Hint_earn", totalhints);
									   edit.commit();
									   broadcastHintsEarned(hints_earned);
								   }
							   } else {
								   Prefs.putString(appContext, "app_invitation_sender_gcm_reg_id", "");
							   }
						   }
					   } catch (Exception ex_cause){
						   GameActivity.logException(ex_cause);
					   }
				   }
			   }
		   });
		   apiClient.sendRequest(url, api_param, appContext);
       }catch (Exception ignored){}

    }

   /**
    * Sends a local broadcast whose message uses the singular hint string for counts of 1 or less
    * and the plural one otherwise. For example, 3 gives the earned text, " 3 ", then the plural
    * text.
    */
   private static void broadcastHintsEarned(int hints_earned){

       Intent msgintent = new Intent(GameConfig.ACTION_HINTS_EARNED);
       String feedBackMsg = appContext.getResources().getString(R.string.txt_you_have_earned) + " " + hints_earned + " " + appContext.getResources().getString(R.string.txt_hints_from_your_friend);
       if( hints_earned <= 1 ){
           feedBackMsg = appContext.getResources().getString(R.string.txt_you_have_earned) + " " + hints_earned + " " + appContext.getResources().getString(R.string.txt_hint_from_your_friend);
       }
       msgintent.putExtra(GameConfig.EXTRA_HINTS_MESSAGE, feedBackMsg );
       androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(appContext).sendBroadcast(msgintent);

  }

    /**
     * Reports the stored install click ID. A success or failure reply clears it; any other reply,
     * or none, leaves it stored for sendPinToServer to resend after its next accepted upload.
     */
    public static void sendNewInstallClick(){

        JSONObject api_param = new JSONObject();
        try {
            api_param.put("action", "newinstall");
            api_param.put("clickid", Prefs.getString(appContext, "new_install_click_id", ""));
            api_param.put("deviceId", Settings.Secure.getString(appContext.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID));
            String url = "https://api.puzzlehost.example/engine/index.php";
			ApiClient apiClient = ApiClient.getInstance();
			apiClient.setCallback(new ApiClient.ResponseCallback() {
				@Override
				public void onResponse(boolean success, JSONObject json) {
					if ( json != null ) {
						try {
							String response = json.getString("check");
							if (response != null) {
								if ( response.equalsIgnoreCase("success") ) {
									Prefs.putString(appContext, "new_install_click_id", "");
								} else if ( response.equalsIgnoreCase("failure") ) {
									Prefs.putString(appContext, "new_install_click_id", "");
								}
							}
						} catch (Exception ex_cause) {
							GameActivity.logException(ex_cause);
						}
					}
				}
			});
			apiClient.sendRequest(url, api_param, appContext);
        }catch (Exception e) {
            GameActivity.logException(e);
        }
    }
}
