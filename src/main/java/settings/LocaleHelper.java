package settings;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;

import java.util.Locale;

import prefs.Prefs;

/** Applies the game language, stored in the Prefs store, to contexts. */
public class LocaleHelper {
	static final String LANGUAGE_KEY = "PuzzleLanguage";

	/** Returns a context whose resources use the stored language. */
	public static Context wrap(Context context) {
		Locale locale = new Locale(Prefs.getString(context, LANGUAGE_KEY, "en"));
		Locale.setDefault(locale);
		Configuration config = new Configuration(context.getResources().getConfiguration());
		config.setLocale(locale);
		return context.createConfigurationContext(config);
	}

	/** Switches the context's resources to the language now. */
	public static void setLocale(Context context, String language) {
		Locale locale = new Locale(language);
		Locale.setDefault(locale);
		Resources res = context.getResources();
		Configuration config = new Configuration(res.getConfiguration());
		config.setLocale(locale);
		res.updateConfiguration(config, res.getDisplayMetrics());
	}

	public static void persistLanguage(Context context, String language) {
		Prefs.putString(context, LANGUAGE_KEY, language);
	}
}
