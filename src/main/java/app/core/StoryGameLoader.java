/*
 * Downloads story games for a list of game ids and stores them in the local database.
 * fetchStoryGames builds the request, and requestGames shows an animated status text while
 * ApiClient works. On a successful answer it writes the raw response to collectStoryGames.txt,
 * reads it back and inserts each game's board, solution and word count. The listener's onCompleted
 * reports the result, while the status text, dot counter and handler are shared between the
 * waiting animation and the response callback.
 */
package app.core;

import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONObject;

import app.common.GameConfig;
import app.facebook.FacebookManager;
import network.ApiClient;
import word.search.puzzle.game.GameActivity;
import word.search.puzzle.game.R;

public class StoryGameLoader {
	ProgressBar progressBar = null;
	boolean success = false;
	RelativeLayout container = null;
	TextView statusText = null;
	/**
	 * Which dot suffix the next tick shows: 1, 2 or 3, wrapping back to 1.
	 */
	int dotCount = 1;
	/**
	 * Created without a Looper argument, so it is bound to the thread that builds the loader;
	 * posting and removing refreshTask both go through it.
	 */
	Handler handler = new Handler();
	Runnable refreshTask;
	int refreshDelay = 500;

	private GameActivity activity = null;
	private StoryListener listener = null;
	/**
	 * Holds only the id given to the constructor and is sent as sperwrdsrch_ids.
	 */
	JSONArray pendingIds;

	public interface StoryListener {
		public void onCompleted(boolean success);
	}

	public StoryGameLoader(GameActivity activity, int gameID, RelativeLayout container,
			TextView statusText, StoryListener listener) {
		this.activity = activity;
		this.container = container;
		this.statusText = statusText;
		this.listener = listener;
		pendingIds = new JSONArray();
		pendingIds.put(gameID);
	}

	/**
	 * Builds a white horizontal progress bar, swaps it into the container and hides the container,
	 * and starts the dot animation. It registers the response callback before sending the request.
	 */
	private void requestGames(JSONObject req) {
		ViewGroup.LayoutParams progressBarlp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setScaleY(2.0f);
		progressBar.setLayoutParams(progressBarlp);
		progressBar.setPadding(0, 0, 0, -activity.scaleHeight(3));
		progressBar.getProgressDrawable().setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN);
		if (container != null) {
			container.removeAllViews();
			container.addView(progressBar);
			container.setVisibility(View.GONE);
		}
		// Cycles the status text through " .", " ..", " ..." every refreshDelay ms. The task
		// reposts itself until it is removed when the request answers or fails.
		handler.postDelayed(refreshTask = new Runnable() {
			@Override
			public void run() {

				if (statusText != null) {
					if (dotCount == 1) {
						dotCount++;
						statusText.setText(activity.getResources().getString(R.string.stories_game_downloading)
								+ " .");
					} else if (dotCount == 2) {
						dotCount++;
						statusText.setText(activity.getResources().getString(R.string.stories_game_downloading)
								+ " ..");
					} else if (dotCount == 3) {
						dotCount = 1;
						statusText.setText(activity.getResources().getString(R.string.stories_game_downloading)
								+ " ...");
					}
				}
				// Re-posting from inside run keeps the cycle going; removeCallbacks in the
				// response handler is what stops it.
				handler.postDelayed(refreshTask, refreshDelay);
			}
		}, refreshDelay);

		ApiClient client = ApiClient.getInstance();
		client.setCallback(new ApiClient.ResponseCallback() {
			@Override
			public void onResponse(boolean isOk, JSONObject response) {
				// Stops the dot animation first, whatever the outcome.
				handler.removeCallbacks(refreshTask);
				try {
					if (isOk) {
						// With isOk true but a null response, nothing is stored and the listener
						// is not called.
						if (response != null) {
							try {
								if (response.has("check")
										&& response.optString("check").equalsIgnoreCase(
												"Success")) {
									// success becomes true only when check equals Success in any
									// letter case and the write succeeds; otherwise it keeps its
									// earlier value.
									success = FileUtil.writeFile(activity,
											"collectStoryGames.txt",
											response.toString());
								}
								// The file is read even when this response was not written, so a
								// copy left by an earlier successful call is parsed again.
								String fileData = FileUtil.readFile(activity, "collectStoryGames.txt");
								if (fileData != null) {

									JSONObject responseText = new JSONObject(fileData);

									JSONArray stories = responseText.optJSONArray("themes");
									if (stories != null && stories.length() > 0) {
										for (int i = 0; i < stories.length(); i++) {
											JSONObject story = stories.getJSONObject(i);
											int storyId = story.optInt("themeid");
											JSONArray games = story.optJSONArray("games");
											if (games != null && games.length() > 0) {
												for (int j = 0; j < games.length(); j++) {
													JSONObject game = games.optJSONObject(j);
													int gameId = game.optInt("gid");
													String board = game.optString("board");
													// Boards and solutions arrive with arrays quoted as
													// strings; dropping the quote beside each bracket
													// turns "val_word":"[..]" into "val_word":[..] so
													// JSONObject can parse it as an array.
													board = board.replace("\"[", "[");
													board = board.replace("]\"", "]");
													String solution = game.optString("valword");
													solution = solution.replace("\"[", "[");
													solution = solution.replace("]\"", "]");
													JSONObject solutionJson = new JSONObject(solution);
													JSONArray solutionWords = solutionJson.optJSONArray("val_word");
													// A solution without a val_word array throws here;
													// the inner catch then deletes the file and reports
													// false.
													int wordTotal = solutionWords.length();
													// Each game is stored with its board and solution,
													// and its found-word count starts at zero out of
													// wordTotal.
													if (solution != null && solution.length() > 0) {
														activity.storage.getDatabase().insertBoard(gameId,
																storyId, board, solution);
														activity.storage.getDatabase().insertWordsFound(gameId,
																storyId, wordTotal, 0);
													}
												}
											}
										}
									}
								}
								if (container != null) {
									container.setVisibility(View.GONE);
								}
							} catch (Exception e) {
								// Deleting the file keeps a payload that failed to parse from
								// being read again by a later call.
								FileUtil.deleteFile(activity, "collectStoryGames.txt");
								success = false;
								e.printStackTrace();
							}
							// A failed request is reported below, as onCompleted(false).
							if (listener != null)
								listener.onCompleted(success);
						}
					} else {
						if (container != null) {
							// This branch hides the container through runOnUiThread, while the
							// success branch sets visibility directly inside the callback.
							activity.runOnUiThread(new Thread() {
								@Override
								public void run() {
									container.setVisibility(View.GONE);
								}
							});
						}
						success = false;
						if (listener != null)
							listener.onCompleted(false);
					}
				} catch (Exception e) {
					// Errors reaching this outer catch are logged and the file is removed, but the
					// listener is not called.
					GameActivity.logException(e);
					FileUtil.deleteFile(activity, "collectStoryGames.txt");
					success = false;
					e.printStackTrace();
				}
			}
		});
		client.sendRequest("https://203.0.113.10:8888/wrds/php/super/engine/en/index.php", req,
				activity);
	}

	public void fetchStoryGames() {
		try {
			JSONObject req = new JSONObject();
			req.put("action", "sperwrdsrch_games");
			req.put("device", "AP");
			// Sends the current user id when it is non-empty, otherwise the literal guest.
			req.put("fb_sig_user",
					FacebookManager.getCurrentUserId() != null
							&& FacebookManager.getCurrentUserId().length() > 0 ? FacebookManager
							.getCurrentUserId() : "guest");
			req.put("ver", GameConfig.currentTheme);
			req.put("sperwrdsrch_ids", pendingIds);
			requestGames(req);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
