/*
 * Downloads story-mode puzzle boards for one game id into the local database, showing animated
 * downloading dots meanwhile. The constructor records the id, the status views and the listener.
 * loadGames builds the request, and fetchGames starts the dots, sends it and handles the reply. A
 * Success reply is cached in a private file and read back, then each game's board and valid-word
 * list are inserted with 0 words found. The listener then gets onCompleted with the outcome. A
 * failed request hides the container on the UI thread and calls onFailure.
 */
package app.core;

import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConfig;
import app.facebook.FacebookManager;
import network.ApiClient;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class StoryGameDownloader {
 private GameActivity activity = null;
    private GameLoadListener listener = null;
    RelativeLayout container = null;
    TextView statusText = null;
    /**
     * Stays false unless the reply's check field is Success and the cache file is written.
     */
    Boolean success = false;
    /**
     * Dot phase 1, 2 or 3 for the status text, advanced by progressRunnable.
     */
    int dotCount = 1;

    public StoryGameDownloader(GameActivity activity, int gameId, RelativeLayout container, TextView statusText, GameLoadListener listener) {
        this.activity = activity;
        this.container = container;
        this.statusText = statusText;
        this.listener = listener;
        // Field initialisers run before the constructor body, so gameIds already exists here. The
        // request sends this one-element array.
        gameIds.put(gameId);
    }
    public interface GameLoadListener {
        void onCompleted(boolean status);

        void onFailure();
    }

    JSONArray gameIds = new JSONArray();
    /**
     * Bound to the Looper of the constructing thread, so construction must happen on a Looper
     * thread such as the UI thread, where the dot updates then run.
     */
    Handler handler = new Handler();
    int delayMillis = 500; // delay between progress updates
    Runnable progressRunnable;

    /**
     * The dots runnable reposts itself every delayMillis until the response arrives.
     */
    private void fetchGames(JSONObject jsonObj) {


        // Define the code block to be executed
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Cycle the dots after the downloading message
                if (statusText != null) {
                    // Phase 1 shows " ." and moves to 2, phase 2 shows " .." and moves to 3, and
                    // phase 3 shows " ..." and returns to 1. At 500 ms the cycle repeats every 1.5
                    // seconds.
                    if (dotCount == 1) {
                        dotCount++;
                        statusText.setText(activity.getResources().getString(R.string.stories_game_downloading) + " .");
                    } else if (dotCount == 2) {
                        dotCount++;
                        statusText.setText(activity.getResources().getString(R.string.stories_game_downloading) + " ..");
                    } else if (dotCount == 3) {
                        dotCount = 1;
                        statusText.setText(activity.getResources().getString(R.string.stories_game_downloading) + " ...");
                    }
                }

                // Schedule the next execution after a delay
                handler.postDelayed(progressRunnable, delayMillis);
            }
        };

        // Schedule the first execution
        handler.postDelayed(progressRunnable, delayMillis);
        try {
            // The game language is the path segment, e.g. ".../engine/de/index.php".
            String enginePath = this.activity.soundManager.getEnginePath();


            ApiClient client = ApiClient.getInstance();
            // The callback is set on the client instance before sendRequest, so the reply to this
            // request reaches it.
            client.setCallback(new ApiClient.ResponseCallback() {
                @Override
                public void onResponse(boolean responseOk, JSONObject response) {
                    // Remove the handler callbacks
                    handler.removeCallbacks(progressRunnable);
                    // The dot animation has already stopped here for both success and failure
                    // replies.
                    if (responseOk) {
                        // A null ok response returns here, so the listener is never called.
                        if (response == null) return;
                        try {
                            try {
                                // When check is absent or not Success, nothing is written and
                                // success keeps its earlier value, so a fresh object reports
                                // false.
                                if (response.has("check") && response.optString("check").equalsIgnoreCase("Success")) {
                                    success = FileUtil.writeFile(activity, "collectStoryGames.txt", response.toString());
                                }

                                if (success) {
                                    // The boards are parsed from the cached file. A null read
                                    // skips every insert while onCompleted still receives true.
                                    String fileContent = FileUtil.readFile(activity, "collectStoryGames.txt");
                                    if (fileContent != null) {
                                        JSONObject jObject = new JSONObject(fileContent);
                                        JSONArray themes = jObject.optJSONArray("themes");

                                        if (themes != null && themes.length() > 0) {
                                            for (int i = 0; i < themes.length(); i++) {
                                                JSONObject theme = themes.getJSONObject(i);
                                                int themeId = theme.optInt("themeid");
                                                JSONArray games = theme.optJSONArray("games");
                                                // Themes without games are skipped, and themeid
                                                // becomes 0 when absent.
                                                if (games == null || games.length() <= 0)
                                                    continue;

                                                for (int k = 0; k < games.length(); k++) {
                                                    JSONObject game = games.optJSONObject(k);
                                                    int gameId = game.optInt("gid");
                                                    String boardString = game.optString("board");
                                                    String valwordString = game.optString("valword");

                                                    // Unquotes embedded arrays. A text like
                                                    // {"val_word":"[...]"} becomes {"val_word":[...]},
                                                    // so optJSONArray below finds an array rather than a
                                                    // string.
                                                    boardString = boardString.replace("\"[", "[").replace("]\"", "]");
                                                    valwordString = valwordString.replace("\"[", "[").replace("]\"", "]");

                                                    JSONObject correctWord = new JSONObject(valwordString);
                                                    JSONArray aryCorrectWord = correctWord.optJSONArray("val_word");
                                                    // A missing val_word array makes this line throw,
                                                    // which sends control to the catch that deletes the
                                                    // cache file and reports failure for the whole
                                                    // batch.
                                                    int totalWords = aryCorrectWord.length();
                                                    if (valwordString != null && valwordString.length() > 0) {
                                                        // Each game stores its board and word list, then a
                                                        // progress row with totalWords to find and 0 found.
                                                        activity.storage.getProvider().insertBoard(gameId, themeId, boardString, valwordString);
                                                        activity.storage.getProvider().insertWordsFound(gameId, themeId, totalWords, 0);
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            } catch (Exception ex) {
                                // On any parse or database error the cached file is deleted and
                                // onCompleted reports failure.
                                FileUtil.deleteFile(activity, "collectStoryGames.txt");
                                success = false;
                                ex.printStackTrace();
                            }
                            // Reached after both a clean parse and a caught error, so the listener
                            // hears the outcome once per ok reply.
                            if (listener != null) listener.onCompleted(success);
                        } catch (Exception ex) {
                            GameActivity.logException(ex);
                        }
                    } else { // request failed: hide the container and notify the listener
                        try {
                            if (container != null) {

                                // Visibility changes go through the UI thread, and onFailure is
                                // only called when a container was given.
                                activity.runOnUiThread(new Thread() {
                                    @Override
                                    public void run() {
                                        container.setVisibility(View.GONE);

                                        if (listener != null) listener.onFailure();
                                    }
                                });
                            }
                        } catch (Exception ex) {
                            GameActivity.logException(ex);
                        }
                    }
                }
            });
            client.sendRequest("https://www.puzzlehost.example/super/engine/" + enginePath + "/index.php", jsonObj, this.activity);

        } catch (Exception ex) {
            GameActivity.logException(ex);
        }
    }

    public void loadGames() {

        try {
            JSONObject aRequest = new JSONObject();

            aRequest.put("action", "sperwrdsrch_games");
            aRequest.put("device", "AP");
            // Sends the Facebook user id when it is non-empty, otherwise "guest".
            aRequest.put("fb_sig_user", (FacebookManager.getCurrentUserId() != null && FacebookManager.getCurrentUserId().length() > 0) ? FacebookManager.getCurrentUserId() : "guest");
            aRequest.put("ver", GameConfig.currentTheme);
            aRequest.put("sperwrdsrch_ids", gameIds);

            fetchGames(aRequest);

        } catch (
                Exception ex) {
            ex.printStackTrace();
        }
    }

}
