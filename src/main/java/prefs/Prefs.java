/*
 * Every accessor reaches the same private file through store, so all keys, of every type, share
 * one namespace. Many public methods are plain aliases that pass straight through to getBoolean,
 * putBoolean, getFlag, putLong, putString or isNetworkAvailable. The class keeps no state of its
 * own, and each call needs only a Context.
 */
package prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * The game's key-value settings, in one SharedPreferences file. Flags that gate a help or
 * welcome dialog default to true, so the dialog shows until the player switches it off.
 */
public class Prefs {
	/**
	 * This is looked up on each call rather than cached. The platform hands back the same
	 * SharedPreferences object for the same name within a process, so every method sees the same
	 * data.
	 */
	private static SharedPreferences store(Context context) {
		return context.getSharedPreferences("MyPrefsFile", Context.MODE_PRIVATE);
	}

	public static boolean getBoolean(Context context, String key, boolean def) {
		return store(context).getBoolean(key, def);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// apply updates the in-memory map at once and writes to disk in the background, so a read
		// right after this call already sees the new value.
		store(context).edit().putBoolean(key, value).apply();
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		putBoolean(context, key, value);
	}

	public static void setBoolean(Context context, String key, boolean value) {
		putBoolean(context, key, value);
	}

	public static boolean getFlag(Context context, String key, boolean def) {
		return getBoolean(context, key, def);
	}

	/**
	 * A key never written reads as true. On a fresh install it returns true until setFlag(key,
	 * false) stores false.
	 */
	public static boolean getFlag(Context context, String key) {
		return getBoolean(context, key, true);
	}

	public static boolean hasFlag(Context context, String key) {
		return getFlag(context, key);
	}

	public static boolean isFlagSet(Context context, String key) {
		return getFlag(context, key);
	}

	/**
	 * Like hasFlag, isFlagSet and shouldShowWelcome, this returns true for a missing key, so it
	 * only tells whether the flag was switched off.
	 */
	public static boolean isFirstTime(Context context, String key) {
		return getFlag(context, key);
	}

	public static boolean shouldShowWelcome(Context context, String key) {
		return getFlag(context, key);
	}

	public static void setFlag(Context context, String key, boolean value) {
		putBoolean(context, key, value);
	}

	public static void setFirstTime(Context context, String key, boolean value) {
		putBoolean(context, key, value);
	}

	/**
	 * The reader must match the type that was stored. Reading a key written by putLong or
	 * putString through getInt throws ClassCastException.
	 */
	public static int getInt(Context context, String key, int def) {
		return store(context).getInt(key, def);
	}

	public static void putInt(Context context, String key, int value) {
		store(context).edit().putInt(key, value).apply();
	}

	public static long getLong(Context context, String key, long def) {
		return store(context).getLong(key, def);
	}

	public static void putLong(Context context, String key, long value) {
		store(context).edit().putLong(key, value).apply();
	}

	public static void saveTimestamp(Context context, String key, long time) {
		putLong(context, key, time);
	}

	public static String getString(Context context, String key, String def) {
		return store(context).getString(key, def);
	}

	public static void putString(Context context, String key, String value) {
		store(context).edit().putString(key, value).apply();
	}

	public static void setString(Context context, String key, String value) {
		putString(context, key, value);
	}

	/** True while a network connection is up. */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null service, or no active network, is treated as offline.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		// A network that is present but still connecting counts as unavailable.
		return info != null && info.isConnected();
	}

	public static boolean isOnline(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean hasNetwork(Context context) {
		return isNetworkAvailable(context);
	}

	/** Ads load only over a network; the callers check the purchases themselves. */
	public static boolean canShowAds(Context context) {
		return isNetworkAvailable(context);
	}

	public static boolean isAdAllowed(Context context) {
		return canShowAds(context);
	}
}
