/*
 * Uploads the theme ids held in the local database and applies the per-theme counts the server
 * sends back. syncThemes reads the ids on a new thread and calls uploadThemes. On success, the
 * callback writes the response to collectUserThemes.txt, and restoreCachedThemes applies the
 * counts through updateThemeCount and deletes the file. setListener must be called before the
 * answer arrives, because without a listener a successful response is neither stored nor applied.
 */
package app.core;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConfig;
import app.facebook.FacebookManager;
import network.ApiClient;
import word.search.puzzle.game.GameActivity;

public class ThemeSync {
	private GameActivity activity = null;
	private ThemeSyncListener listener = null;
	/**
	 * Cleared at the start of each sync and not filled anywhere in this class.
	 */
	private ArrayList<String> pendingThemes = new ArrayList<String>();

	public interface ThemeSyncListener {
		public void onCompleted(boolean success);

		public void onFailed();
	}

	public ThemeSync(GameActivity activity) {
		this.activity = activity;
	}

	/**
	 * The file is deleted whether or not applying succeeded; the boolean from applyCachedThemes is
	 * not used here.
	 */
	private void restoreCachedThemes() {
		applyCachedThemes();
		FileUtil.deleteFile(activity, "collectUserThemes.txt");
	}

	/**
	 * Returns true once every theme entry has been applied. Any parse error deletes the file and
	 * returns false, possibly after some counts were already written.
	 */
	private boolean applyCachedThemes() {
		boolean ok = false;
		String content = FileUtil.readFile(activity, "collectUserThemes.txt");
		JSONObject responseText = null;
		try {
			responseText = new JSONObject(content);
			JSONArray themes = responseText.optJSONArray("themes");
			if (themes != null && themes.length() > 0) {
				for (int i = 0; i < themes.length(); i++) {
					JSONObject theme = themes.getJSONObject(i);
					// themeid and count are read as strings; a missing or non-numeric value makes
					// parseInt throw, which ends the loop in the catch.
					int themeId = theme.optString("themeid") == null ? 0 : Integer.parseInt(
							theme.optString("themeid"));
					int count = theme.optString("count") == null ? 0 : Integer.parseInt(
							theme.optString("count"));
					activity.storage.getDatabase().updateThemeCount(themeId, count);
				}
			}
			ok = true;
		} catch (Exception e) {
			FileUtil.deleteFile(activity, "collectUserThemes.txt");
			e.printStackTrace();
		}
		return ok;
	}

	/**
	 * The database read runs off the calling thread, so uploadThemes and its request start from
	 * that worker thread.
	 */
	public void syncThemes() {
		new Thread() {
			@Override
			public void run() {
				if (pendingThemes.size() > 0) {
					pendingThemes.clear();
				}
				String[] themes = activity.storage.getDatabase().getThemeIds();
				uploadThemes(themes);
			}
		}.start();
	}

	public void uploadThemes(String[] themes) {
		try {
			JSONArray themesJsonArray = new JSONArray();
			for (int i = 0; i < themes.length; i++) {
				themesJsonArray.put(themes[i]);
			}
			JSONObject req = new JSONObject();
			req.put("action", "superwordsearchthemes_manual");
			req.put("device", "AP");
			req.put("fb_sig_user",
					FacebookManager.getCurrentUserId() != null
							&& FacebookManager.getCurrentUserId().length() > 0 ? FacebookManager
							.getCurrentUserId() : "guest");
			req.put("ver", GameConfig.currentTheme);
			req.put("deviceid", activity.getAndroidId());
			req.put("themeid", themesJsonArray);
			ApiClient client = ApiClient.getInstance();
			client.setCallback(new ApiClient.ResponseCallback() {
				@Override
				public void onResponse(boolean isOk, JSONObject response) {
					try {
						if (response != null) {
							// A check other than Success, or a null response, reports onFailed
							// when a listener is set; exceptions are only logged.
							if (response.optString("check").equalsIgnoreCase("Success")) {

								if (listener != null) {
									if (FileUtil.writeFile(activity, "collectUserThemes.txt",
											response.toString())) {
										// Counts are applied before onCompleted(true), so the
										// listener sees the updated database.
										restoreCachedThemes();
										listener.onCompleted(true);
									} else
										listener.onFailed();
									// The loading dialog is hidden only on the Success path, after
									// either listener outcome.
									activity.hideLoadingDialogOnUi();
								}
							} else if (listener != null) {
								listener.onFailed();
							}

						} else if (listener != null) {
							listener.onFailed();
						}
					} catch (Exception e) {
						GameActivity.logException(e);
					}
				}
			});
			client.sendRequest("https://server.example/super/engine/en/index.php", req, activity);
		} catch (Exception e) {
			GameActivity.logException(e);
		}
	}

	public void setListener(ThemeSyncListener listener) {
		this.listener = listener;
	}
}
