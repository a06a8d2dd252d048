package settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.common.GameConfig.OrientationMode;
import app.common.GameConfig.PrefKey;

@RunWith(RobolectricTestRunner.class)
public class SoundManagerTest {

    @Test
    public void keepsEachSettingAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        SoundManager settings = new SoundManager(context);
        settings.putBoolean(PrefKey.GAME_SOUND.name(), false);
        settings.setEnabled(PrefKey.BACKGROUND_SOUND.name(), false);
        settings.putBoolean(PrefKey.BLACK_BOARD.name(), true);
        settings.putBoolean(PrefKey.MONOCHROME.name(), true);
        settings.putBoolean(PrefKey.GRID_LINES.name(), false);
        settings.putBoolean(PrefKey.NOTIFICATION.name(), false);
        settings.putBoolean(PrefKey.DISABLE_TIMER.name(), true);
        settings.putString(PrefKey.DISPLAYMODE.name(), OrientationMode.LANDSCAPE.name());
        LocaleHelper.persistLanguage(context, "de");
        settings.setRegisteredLanguage("de");
        settings.upgradeData();

        SoundManager again = new SoundManager(context);
        assertFalse(again.isGameSoundOn());
        assertFalse(again.isMusicEnabled());
        assertTrue(again.isDarkTheme());
        assertTrue(again.isGreyedOut());
        assertFalse(again.isGridEnabled());
        assertFalse(again.isNotificationOn());
        assertTrue(again.isTimerHidden());
        assertEquals("LANDSCAPE", again.getOrientation());
        assertEquals("de", again.getLanguage());
        assertEquals("de", again.getRegisteredLanguage());
        assertEquals(SoundManager.DATA_VERSION, again.getDataVersion());
    }
}
