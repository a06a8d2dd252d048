package word.search.puzzle.game;

import prefs.Prefs;
import word.search.puzzle.support.ApplicationStorage;

/**
 * The ad clock that the list screens read statically: the wall-clock time in ms before which no
 * banner loads (0 = none, stored where SoundManager.getNextAdTime reads it), plus the player's name
 * and the click sound of the running game.
 */
public class AdTimer {
	// coming back to a list screen waits this long before the board screens load a banner again
	static final long RESTART_WAIT = 30000L;

	public static long getAdTime() {
		return Prefs.getLong(ApplicationStorage.getInstance(), "next_ad_time", 0L);
	}

	public static long getNextAdTime() { return getAdTime(); }
	public static long getAdFreeExpiry() { return getAdTime(); }
	public static long getExpiry() { return getAdTime(); }

	public static void setNextAdTime(long time) {
		Prefs.putLong(ApplicationStorage.getInstance(), "next_ad_time", time);
	}

	public static void setLastThemeCheck(long time) { setNextAdTime(time); }

	public static void handleRestart() {
		setNextAdTime(System.currentTimeMillis() + RESTART_WAIT);
	}

	public static void onAppRestart() { handleRestart(); }

	// the Facebook name that FacebookManager stores through SoundManager.setUserName
	public static String getPlayerName() {
		return Prefs.getString(ApplicationStorage.getInstance(), "user_name", "");
	}

	public static void playSound(int soundId) {
		ApplicationStorage.getInstance().getSoundManager().playSound(soundId);
	}

	public static void playClick(int soundId) { playSound(soundId); }
}
