/*
 * Walks the pause screen, ResumeActivity, through three of its buttons in one test: the dictionary
 * search turns the typed text into a browser VIEW intent, the settings button starts
 * SettingsActivity, and the exit button finishes the screen.
 */
package word.search.puzzle.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ResumeActivityTest {
	@Rule public final GameTestSupport game = new GameTestSupport();

	@Test
	public void pauseScreenLooksUpAWordOpensSettingsAndGoesBackToTheBoard() {
		ResumeActivity pause = Robolectric.buildActivity(ResumeActivity.class).setup().get();
		((EditText) pause.findViewById(R.id.et_dictionary)).setText("big cat");
		pause.findViewById(R.id.ib_search).performClick();
		Intent lookUp = shadowOf(pause).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, lookUp.getAction());
		// The space in "big cat" is sent percent-encoded as %20, with the language parameter set
		// to en.
		assertEquals("https://www.dictionary.example/?lang=en&word.search=big%20cat", lookUp.getDataString());

		pause.findViewById(R.id.llSettingBtn).performClick();
		// The settings and exit clicks post their work, so the main looper is idled before each
		// result is read.
		ShadowLooper.idleMainLooper();
		assertEquals(SettingsActivity.class.getName(), shadowOf(pause).getNextStartedActivity().getComponent().getClassName());

		pause.findViewById(R.id.rlexitpuzzle).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(pause.isFinishing());
	}
}
