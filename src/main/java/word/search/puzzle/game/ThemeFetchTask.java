/*
 * Runs on the background thread that fetchTheme starts, and turns the typed theme id into a
 * number. It stops with a toast when the id is not positive or is already unlocked. Otherwise it
 * posts a theme-details request, and a ThemeResponseHandler holding this task and the parsed id
 * receives the reply. Any failure, including a non-numeric id rejected by Integer.parseInt, is
 * logged by the catch block, which also hides the loading dialog.
 */
package word.search.puzzle.game;

import network.ApiClient;
import app.common.GameConfig;
import app.facebook.FacebookManager;
import org.json.JSONObject;

/**
 * Runnable that parses a theme id entered by the user and requests the
 * theme details from the server.
 */
class ThemeFetchTask implements Runnable {

  final UserThemeListActivity activity;
  final String themeId;

  ThemeFetchTask(UserThemeListActivity activity, String themeId) {
    this.activity = activity;
    this.themeId = themeId;
  }

  @Override
  public void run() {
    try {
      activity.showLoadingDialog();

      // An empty id stays 0 and takes the already-available branch. "12" becomes 12, while "0" or
      // "-3" also end at the toast.
      int parsedId = 0;
      if (!themeId.isEmpty()) {
        parsedId = Integer.parseInt(themeId);
      }
      if (parsedId <= 0 || activity.isThemeUnlocked(parsedId)) {
        activity.hideLoadingDialogOnUi();
        activity.showToast(
            activity.getResources().getString(R.string.theme_already_available));
        return;
      }

      JSONObject request = new JSONObject();
      request.put("action", "sperwrdsrch_themedetails");
      request.put("device", "AP");
      request.put("fb_sig_user",
          (FacebookManager.getCurrentUserId() == null || FacebookManager.getCurrentUserId().length() <= 0) ? "guest"
              : FacebookManager.getCurrentUserId());
      request.put("ver", GameConfig.currentTheme);
      request.put("themeid", parsedId);

      ApiClient apiClient = ApiClient.getInstance();
      // The callback is set on the ApiClient instance before post, so the reply reaches a handler
      // tied to this task.
      apiClient.setCallback(new ThemeResponseHandler(this, parsedId));
      apiClient.post("https://games.example/super/engine/en/index.php",
          request, activity.toastContext);

    } catch (Exception e) {
      e.printStackTrace();
      GameActivity.logException(e);
      activity.hideLoadingDialogOnUi();
    }
  }
}
