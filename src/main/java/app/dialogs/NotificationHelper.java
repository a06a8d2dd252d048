/*
 * Posts a system notification for a push message. A non-empty link opens that address with
 * ACTION_VIEW; otherwise the tap opens SplashActivity marked as coming from a push, and messages
 * containing one of two free-hint phrases are rewritten, carry the hint count as an extra and add
 * that count to a stored total through addHintRewards. The PendingIntent is built from a task
 * stack with SplashActivity's parents, and on Android O and later a notification channel is
 * created before posting.
 */
package app.dialogs;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import java.util.Random;

import app.common.GameConfig;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;
import word.search.puzzle.game.SplashActivity;

/**
 * Helper class for showing new message notifications.
 *
 * New notifications can be created and displayed using the {@link NotificationHelper#showNotification} method
 */
public class NotificationHelper {

	/**
	 * Shows a notification
	 *
	 * @param context The application's context
	 * @param messageText    The message to be shown in the notification
	 * @param link    Optional URL opened when the notification is tapped
	 */
	public static void showNotification(Context context, String messageText, String link) {

		// Cleared only when building the in-app intent throws, for example when the second word is
		// not a number; then nothing is posted.
		boolean success = true;
		Intent intent = null;

		if (link != null && !link.equals("")) {
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
		} else{
			try {
				intent = new Intent(context, SplashActivity.class);
				intent.putExtra(GameConfig.callFromKey, GameConfig.pushNotificationKey);

				/**
				 * This code is for free hints if user refer other user.
				 */
				if (messageText.contains(context.getString(R.string.txt_free_hints))) {

					// The hint count is read as the second space-separated word; if it is "5" the
					// plural claim text is used, if "1" or less the singular. A message with no
					// space is left unchanged and no hints are added.
					String[] strHints = messageText.split(" ");
					Bundle bundle = new Bundle();

					if (strHints.length > 1) {
						bundle.putString(GameConfig.earnHintsKey, strHints[1]);
						intent.putExtras(bundle);

						if (Integer.parseInt(strHints[1]) > 1) {
							messageText =context.getResources().getString(R.string.txt_claim)+" " + strHints[1] + " "+ context.getResources().getString(R.string.txt_free_hints_from_your_friend);
						} else {
							messageText =context.getResources().getString(R.string.txt_claim)+" " + strHints[1] + " "+context.getResources().getString(R.string.txt_free_hint_from_your_friend);
						}

						GameActivity.logEvent("Push_Notification", "Free_Hints_Friend_Invite");
						addHintRewards(context, strHints[1]);
					}

				}
				/**
				 * This code is for free hints if admin send free hints to users.
				 */
				else if(messageText.contains(context.getString(R.string.txt_free_hints_admin))) {
					// Same parsing as the referral branch, with the received-hints wording and a
					// different logged event.
					String[] strHints = messageText.split(" ");
					Bundle bundle = new Bundle();
					if (strHints.length > 1) {
						bundle.putString(GameConfig.earnHintsKey, strHints[1]);
						intent.putExtras(bundle);
						if (Integer.parseInt(strHints[1]) > 1) {
							messageText = context.getResources().getString(R.string.txt_you_have_received) + " " + strHints[1] + " " + context.getResources().getString(R.string.txt_free_hints_msg)+ " " + context.getResources().getString(R.string.txt_claim_now) ;
						} else {
							messageText = context.getResources().getString(R.string.txt_you_have_received) + " " + strHints[1] + " " + context.getResources().getString(R.string.txt_free_hint_msg)+ " " + context.getResources().getString(R.string.txt_claim_now) ;
						}
						GameActivity.logEvent("Push_Notification", "Free_Hints");
						addHintRewards(context, strHints[1]);
					}
				}
			} catch (Exception e) {
				success = false;
				GameActivity.logException(e);
			}
		}

		if (success) {

			Random random = new Random();
			// Both ids are random in 0 to 999, so separate notifications usually get separate
			// slots and pending intents.
			int notificationId = random.nextInt(1000);
			int requestCode = random.nextInt(1000);
			TaskStackBuilder taskStack = TaskStackBuilder.create(context);

			// Adds the back stack
			taskStack.addParentStack(SplashActivity.class);
			// Adds the Intent to the top of the stack
			taskStack.addNextIntent(intent);
			// Gets a PendingIntent containing the entire back stack
			PendingIntent resultPendingIntent = taskStack.getPendingIntent(requestCode, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);

			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);

			//Creating notification.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			NotificationCompat.Builder builder;

			// Channels exist only from Android O; creating a channel whose id already exists does
			// not duplicate it, so repeating this on every message is harmless.
			if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
				builder = new NotificationCompat.Builder(context, "word_search_puzzle_game");
				NotificationChannel notificationChannel = new NotificationChannel("Word_Search_Puzzle_Notification_Channel", "word_search_puzzle_game", NotificationManager.IMPORTANCE_DEFAULT);
				notificationManager.createNotificationChannel(notificationChannel);
				builder.setChannelId("Word_Search_Puzzle_Notification_Channel");
			}
			else
				builder = new NotificationCompat.Builder(context);

			builder.setSmallIcon(R.drawable.ic_stat_notification)
					.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
					.setContentTitle("Super Word Search")
					.setContentText(messageText)
					.setAutoCancel(true)
					.setSound(alarmSound);

			builder.setContentIntent(resultPendingIntent);

			notificationManager.notify(notificationId, builder.build());
		}
	}
	/**
	 * Adds the parsed count to the integer stored under Hint_earn in the Date preferences,
	 * starting from 0 when absent; commit writes synchronously. A non-numeric value throws inside
	 * the try and is only logged.
	 */
	private static void addHintRewards(Context context,String hintRewards){
		try {
			SharedPreferences pref = context.getSharedPreferences("Date", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pref.edit();
			int hintRewardsPerMonth = pref.getInt("Hint_earn", 0);
			editor.putInt("Hint_earn", hintRewardsPerMonth + Integer.parseInt(hintRewards));
			editor.commit();
		}catch (Exception e){
			GameActivity.logException(e);
		}
	}
}
