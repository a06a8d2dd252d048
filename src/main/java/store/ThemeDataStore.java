package store;

import android.content.Context;
import android.content.SharedPreferences;

import app.common.GameConfig;

/**
 * The theme data kept for each game language: the preferences file that GameConfig.themeStoreKey
 * names ("superWordSearch_" + language), opened when a theme screen is created.
 */
public class ThemeDataStore {
	private final SharedPreferences prefs;

	public ThemeDataStore(Context context) {
		prefs = context.getSharedPreferences(GameConfig.themeStoreKey, Context.MODE_PRIVATE);
	}
}
