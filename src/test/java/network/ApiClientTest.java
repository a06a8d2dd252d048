package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static word.search.puzzle.game.GameTestSupport.await;

import android.os.Looper;

import java.net.ServerSocket;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.Endpoints;
import app.core.WordFinder;
import word.search.puzzle.game.GameTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	@Rule public final GameTestSupport game = new GameTestSupport();

	/** One request's outcome, as its own callback got it on the main thread. */
	static class Reply implements ApiClient.ResponseCallback {
		Boolean success;
		JSONObject json;
		boolean onMainThread;

		@Override
		public void onResponse(boolean success, JSONObject response) {
			this.success = success;
			json = response;
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	private static Reply send(String url, JSONObject body) {
		Reply reply = new Reply();
		ApiClient client = ApiClient.getInstance();
		client.setCallback(reply);
		client.sendRequest(url, body, null);
		return reply;
	}

	@Test
	public void concurrentRequestsEachGetTheirOwnReplyOnTheMainThread() throws Exception {
		Reply themes = send("https://www.puzzlehost.example/super/engine/false/index.php",
				new JSONObject().put("action", "superwordsearchthemes").put("superwordsearch_tstmp", 0));
		Reply missing = send("https://games.example/super/engine/en/index.php",
				new JSONObject().put("action", "sperwrdsrch_themedetails").put("themeid", 999999));
		await(() -> themes.success != null && missing.success != null);

		assertTrue(themes.success && themes.onMainThread && missing.onMainThread);
		assertEquals("success", themes.json.getString("check"));
		JSONArray list = themes.json.getJSONArray("themes");
		assertTrue(list.length() > 0 && themes.json.getJSONObject("types").has(list.getJSONObject(0).getJSONArray("type").getString(0)));
		assertTrue(missing.json.has("msgcode"));
	}

	@Test
	public void userThemeBoardHoldsEveryWordAsAStraightRun() throws Exception {
		String[] words = {"ELEPHANT", "GIRAFFE", "ZEBRA", "OWL", "PENGUIN", "KANGAROO"};
		Reply made = send("https://api.puzzles.example/super/engine/en/index.php", new JSONObject()
				.put("action", "sperwrdsrch_manualgameinsert").put("name", URLEncoder.encode("Zoo trip", "UTF-8"))
				.put("boardSize", "12").put("val_word", URLEncoder.encode(String.join(",", words), "UTF-8")));
		await(() -> made.success != null);

		JSONObject theme = made.json.getJSONArray("themes").getJSONObject(0);
		assertEquals("Zoo trip", theme.getString("themename"));
		JSONObject game = theme.getJSONArray("games").getJSONObject(0);
		String board = game.getString("board");
		JSONArray valWord = new JSONObject(game.getString("valword")).getJSONArray("val_word");
		assertEquals(12, new JSONObject(board).getJSONArray("board").length());
		assertEquals(words.length, valWord.length());
		for (int i = 0; i < valWord.length(); i++) {
			assertNotEquals(words[i], "", WordFinder.findWordPosition(board, valWord.getJSONArray(i)));
		}
	}

	@Test
	public void reportsFailureWhenNothingListens() throws Exception {
		int port;
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		System.setProperty(Endpoints.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		Reply reply = send("https://www.puzzle-server.example/super/engine/en/index.php",
				new JSONObject().put("action", "sperwrdsrch_gamefinish"));
		await(() -> reply.success != null);

		assertFalse(reply.success);
		assertNull(reply.json);
		assertTrue(reply.onMainThread);
	}
}
