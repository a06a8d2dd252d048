/*
 * Turns a successful theme-details reply into database rows: one theme, its first game's board,
 * and that game's word count. It then either opens the theme's board for a referral launch or
 * rebuilds the list. A reply carrying msgcode is reported as an unknown theme. Any other
 * non-success reply calls fetchTheme again with the same id until the activity's retryCount passes
 * three, after which ReloadRunnable shows the network error. A failed request posts
 * ErrorRefreshRunnable instead.
 */
package word.search.puzzle.game;

import network.ApiClient;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Handles the theme-details reply. It stores the first game of the first theme, reports an unknown
 * id, or retries. When success is true, finally hides the loading dialog on every path.
 */
class ThemeResponseHandler implements ApiClient.ResponseCallback {

  final ThemeFetchTask task;
  final int themeNumber;

  ThemeResponseHandler(ThemeFetchTask task, int themeNumber) {
    this.task = task;
    this.themeNumber = themeNumber;
  }

  @Override
  public void onResponse(boolean success, JSONObject themeJson) {
    // When success is false, nothing is parsed and only the network error is shown.
    if (success) {
      try {
        if (themeJson != null
            && themeJson.optString("check").equalsIgnoreCase("success")) {
          JSONArray themeArray = themeJson.optJSONArray("themes");
          if (themeArray != null && themeArray.length() > 0) {
            JSONObject themeEntry = themeArray.getJSONObject(0);
            JSONArray gamesArray = themeEntry.optJSONArray("games");
            if (gamesArray != null && gamesArray.length() > 0) {
              JSONObject gameEntry = gamesArray.optJSONObject(0);
              int gameNumber = gameEntry.optInt("gid");
              // Strips the quotes around an embedded array, so text like {"val_word":"[...]"}
              // becomes {"val_word":[...]}. The string then parses below with a real JSON array.
              String boardInfo = gameEntry.optString("board")
                  .replace("\"[", "[").replace("]\"", "]");
              String validWords = gameEntry.optString("valword")
                  .replace("\"[", "[").replace("]\"", "]");

              JSONObject validWordsObj = new JSONObject(validWords);
              JSONArray valWordArray = validWordsObj.optJSONArray("val_word");
              // wordCount is the number of valid words. It is stored as the target, with zero
              // words found so far.
              int wordCount = valWordArray.length();

              if (validWords != null && validWords.length() > 0) {
                // All three rows use themeNumber, the id parsed in ThemeFetchTask. The board and
                // word-count rows also use the game id read from gid.
                this.task.activity.storage.getDatabase().insertTheme(themeNumber,
                    0, themeEntry.optString("themename"), "", "r");
                this.task.activity.storage.getDatabase()
                    .insertBoard(gameNumber, themeNumber, boardInfo, validWords);
                this.task.activity.storage.getDatabase()
                    .insertWordsFound(gameNumber, themeNumber, wordCount, 0);
                // A referral launch opens the board for the raw typed id. Otherwise the list is
                // rebuilt on the UI thread so the new theme appears.
                if (this.task.activity.isFromThemeReferrer) {
                  this.task.activity.onStringEvent(this.task.themeId);
                  return;
                } else {
                  this.task.activity.resetAdapter();
                  return;
                }
              } else {
                return;
              }
            }
            return;
          }
          return;
        } else if (themeJson != null && themeJson.has("msgcode")) {
          this.task.activity.showToast("Theme does not exist!");
          return;
        } else {
          // Example: failing replies raise retryCount to 1, 2 and 3, and each of those refetches.
          // The fourth raises it to 4 and shows the network error instead.
          this.task.activity.retryCount = this.task.activity.retryCount + 1;
          if (this.task.activity.retryCount <= 3) {
            this.task.activity.fetchTheme(this.task.themeId);
            return;
          } else if (!this.task.activity.isFinishing()) {
            this.task.activity.runOnUiThread(new ReloadRunnable(this));
            return;
          } else {
            return;
          }
        }
      } catch (Exception exception) {
        exception.printStackTrace();
        GameActivity.logException(exception);
        return;
      } finally {
        this.task.activity.hideLoadingDialogOnUi();
      }
    } else if (!this.task.activity.isFinishing()) {
      this.task.activity.runOnUiThread(new ErrorRefreshRunnable(this));
      return;
    } else {
      return;
    }
  }
}
