package social;

import android.content.Intent;

import word.search.puzzle.game.GameActivity;

/**
 * Shares a link with its text. The Google+ share box is gone, so the text goes to the system share
 * sheet.
 */
public class GooglePlusShare {

	public static void share(GameActivity activity, String url, String text) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_TEXT, text.contains(url) ? text : text + "\n" + url);
		activity.startActivity(Intent.createChooser(intent, "Share via"));
	}
}
