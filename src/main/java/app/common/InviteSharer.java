package app.common;

import android.net.Uri;

import com.google.firebase.messaging.FirebaseMessaging;

import word.search.puzzle.game.GameActivity;

/**
 * Builds the invite link shared with friends: the app's store page, whose referrer names this
 * device by its messaging id (the pin that MessagingTokenSync registers, so that the friend's
 * install can claim the invite's hints) and the user theme when one is given (themeId 0 = a plain
 * app invite), and hands it to the callback once the messaging id is known.
 */
public class InviteSharer {

    public static void shareInvite(GameActivity activity, int themeId, ShareCallback callback) {
        FirebaseMessaging.getInstance().getToken().addOnCompleteListener(task -> {
            String referrer = task.isSuccessful() ? "senderid=" + Uri.encode(task.getResult()) : "";
            if (themeId != 0) {
                referrer += (referrer.isEmpty() ? "" : "&") + "themeid=" + themeId;
            }
            String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
            callback.onLinkCreated(referrer.isEmpty() ? link : link + "&referrer=" + Uri.encode(referrer));
        });
    }

    public interface ShareCallback {
        void onLinkCreated(String link);
    }
}
