package app.common;

import word.search.puzzle.game.GameActivity;

/**
 * Builds the invite link shared with friends: the app's store page, naming a user theme when one
 * is given (themeId 0 = a plain app invite), and hands it to the callback.
 */
public class InviteSharer {

    public static void shareInvite(GameActivity activity, int themeId, ShareCallback callback) {
        String link = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        if (themeId != 0) {
            link += "&referrer=themeid%3D" + themeId;
        }
        callback.onLinkCreated(link);
    }

    public interface ShareCallback {
        void onLinkCreated(String link);
    }
}
