/*
 * Fetches the theme catalogue from the game server and mirrors it into local storage. fetchThemes
 * sends the last saved sync token, and any reply without a Success check calls onFailure. A
 * Success reply is written to a private file; handleThemes then parses it, deletes the file, hides
 * the loading dialog and calls onCompleted. Parsing saves the new token, replaces all theme types,
 * inserts each theme and its optional timed game, and collects the image URLs of types and themes.
 * The listener must be set before fetchThemes, because the failure paths call it without a null
 * check.
 */
package app.core;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConfig;
import app.facebook.FacebookManager;
import network.ApiClient;
import prefs.Prefs;
import word.search.puzzle.game.GameActivity;

public class ThemeLoader {
	private ArrayList<String> imageUrls = new ArrayList<String>();
	private GameActivity activity = null;
	boolean loaded = false;
	private ThemeLoadListener listener = null;

	public ThemeLoader(GameActivity activity) {
		this.activity = activity;
	}

	public interface ThemeLoadListener{
		void onCompleted(boolean status);
		void onFailure();
	}
	
	/**
	 * The cache file is removed after parsing, so each fetch starts with no cached catalogue.
	 */
	private void handleThemes(boolean success) {
		if (success) {
			parseThemes();
			FileUtil.deleteFile(activity, "collectStoryThemes.txt");
			activity.hideLoadingDialogOnUi();
			if(listener!=null) listener.onCompleted(true);
		}
	}

	public void reload() {
		// Runs on a new thread and clears the URL list first, so the list holds only images from
		// this fetch.
		new Thread() {
			@Override
			public void run() {
				if (imageUrls.size() > 0)
					imageUrls.clear();

				fetchThemes();
			}
		}.start();
	}

	public boolean fetchThemes() {
		try {
			JSONObject json = new JSONObject();

			json.put("action", "superwordsearchthemes");
			json.put("device", "AP");
			json.put("fb_sig_user", (FacebookManager.getCurrentUserId() != null && FacebookManager.getCurrentUserId().length() > 0) ? FacebookManager.getCurrentUserId() : "guest");
			json.put("ver", GameConfig.currentTheme);
			// Starts at 0 when no token is saved; later requests send back the ntkn from the last
			// parsed reply.
			json.put("superwordsearch_tstmp", getLastToken());

			String enginePath = this.activity.soundManager.getEnginePath();

			final String url = "https://www.puzzlehost.example/super/engine/" + enginePath + "/index.php";
			ApiClient client = ApiClient.getInstance();
			client.setCallback(new ApiClient.ResponseCallback() {
				@Override
				public void onResponse(boolean success, JSONObject response) {
					try {
						if (response!=null && response.optString("check").equalsIgnoreCase("Success")) {
							// The callback's success parameter is reused to mean that the file
							// write worked.
							success = FileUtil.writeFile(activity, "collectStoryThemes.txt", response.toString());
							if(success){
								handleThemes(true);
							} else {
								listener.onFailure();
							}
						} else {
							listener.onFailure();
						}
					} catch (Exception ex) {
						GameActivity.logException(ex);
						listener.onFailure();
					}
				}
			});
			client.sendRequest(url, json, activity);

		} catch (Exception ex) {
			ex.printStackTrace();
			loaded = false;
			this.listener.onFailure();
			GameActivity.logException(ex);
		}
		return loaded;
	}

	private int getLastToken() {
		return Prefs.getInt(activity.getApplicationContext(), "theme_last_token", 0);
	}
	
	private void saveLastToken(int token){
		Prefs.putInt(activity.getApplicationContext(), "theme_last_token", token);
	}

	private boolean parseThemes() {
		boolean status = false;
		String fileData = FileUtil.readFile(activity, "collectStoryThemes.txt");
		try {
			JSONObject jObject = new JSONObject(fileData);
			JSONArray themes = jObject.optJSONArray("themes");
			JSONObject types = jObject.getJSONObject("types");
			String ntkn = jObject.getString("ntkn");
			// A token of 0 or less is not saved, so the previous token stays. A non-numeric ntkn
			// throws and deletes the cache file.
			if (ntkn != null && Integer.parseInt(ntkn) > 0) {
				saveLastToken(Integer.parseInt(ntkn));
			}
			if (types != null) {
				parseTypes(types);
			}
			if (themes != null && themes.length() > 0) {
				for (int i = 0; i < themes.length(); i++) {
					JSONObject theme = themes.getJSONObject(i);
					// type holds a JSON array encoded as a string, e.g. ["a","b"] joins to "a,b".
					// An empty array leaves null, so "r" is stored.
					JSONArray typeArray = new JSONArray(theme.getString("type"));
					String joinedTypes = null;
					for (int j = 0; j < typeArray.length(); j++) {
						if (j != 0) {
							String type = typeArray.getString(j);
							joinedTypes = joinedTypes + "," + type;
						} else {
							joinedTypes = typeArray.getString(j);
						}
					}
					activity.storage.getProvider().insertTheme(Integer.parseInt(theme.getString("id")), Integer.parseInt(theme.getString("isscrambled")), theme.getString("name"), theme.getString("ic"), (joinedTypes != null ? joinedTypes : "r"));
					imageUrls.add(theme.getString("ic"));
					if (theme.has("expat")) {
						// A theme with expat is also stored as a timed game under its id.
						activity.storage.getProvider().insertTimedGame(Integer.parseInt(theme.getString("id")), theme.getString("expat"));
					}
				}
			}
			status = true;

		} catch (Exception ex) {
			FileUtil.deleteFile(activity, "collectStoryThemes.txt");
			ex.printStackTrace();
		}
		return status;
	}


	private void parseTypes(final JSONObject types) {
		try {
			Iterator<String> keys = types.keys();
			// All stored types are deleted before the loop, so an exception mid-loop leaves only
			// the types inserted so far.
			activity.storage.getProvider().deleteAllThemeTypes();
			while (keys.hasNext()) {
				String key = keys.next();
				JSONObject type = (JSONObject) types.get(key);
				activity.storage.getProvider().insertThemeType(key, type.getString("img"), type.getString("descp"));
				imageUrls.add(type.getString("img"));
			}
		} catch (Exception ex) {
		}
	}

	public void setListener(ThemeLoadListener listener) {
		this.listener = listener;
	}
}
