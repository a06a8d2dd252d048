package prefs;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PrefsTest {

    @Test
    public void dialogFlagsHoldUntilSwitchedOff() {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(Prefs.getFlag(context, "welcome_theme_dialog"));
        assertTrue(Prefs.hasFlag(context, "game_pause_dialog"));

        Prefs.saveBoolean(context, "welcome_theme_dialog", false);
        Prefs.setFlag(context, "game_pause_dialog", false);

        assertFalse(Prefs.getFlag(context, "welcome_theme_dialog"));
        assertFalse(Prefs.isFlagSet(context, "game_pause_dialog"));
        assertFalse(context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE).getBoolean("game_pause_dialog", true));
    }
}
