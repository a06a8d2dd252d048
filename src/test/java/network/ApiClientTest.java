/*
 * Runs ApiClient through the GameTestSupport rule and checks that each request's reply reaches the
 * callback that was set when it was sent, on the main thread. Replies arrive later, so the tests
 * poll with await until every Reply has been filled in. The second test sets the server property
 * to a local port with nothing listening, which makes the request fail.
 */
package network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static word.search.puzzle.game.GameTestSupport.await;

import android.os.Looper;

import java.net.ServerSocket;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.Endpoints;
import word.search.puzzle.game.GameTestSupport;

@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
	@Rule public final GameTestSupport game = new GameTestSupport();

	/** One request's outcome, as its own callback got it on the main thread. */
	static class Reply implements ApiClient.ResponseCallback {
		/**
		 * Boxed, so null means no reply has come yet, and await polls for non-null.
		 */
		Boolean success;
		JSONObject json;
		boolean onMainThread;

		@Override
		public void onResponse(boolean success, JSONObject response) {
			this.success = success;
			json = response;
			// Recorded inside the callback, so the test can tell which thread delivered the reply.
			onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	private static Reply send(String url, JSONObject body) {
		Reply reply = new Reply();
		ApiClient client = ApiClient.getInstance();
		// The callback is set on the shared instance just before sending. The first test sends a
		// second request before the first one replies, so each request must keep the callback that
		// was current when it was sent.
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
		// The first theme's first type must be a key of the response's types object.
		assertTrue(list.length() > 0 && themes.json.getJSONObject("types").has(list.getJSONObject(0).getJSONArray("type").getString(0)));
		// A theme id that does not exist still gets a reply, one that carries a msgcode field.
		assertTrue(missing.json.has("msgcode"));
	}

	@Test
	public void reportsFailureWhenNothingListens() throws Exception {
		int port;
		// Binding port 0 gets a free port from the system, and closing the socket leaves nothing
		// listening there.
		try (ServerSocket socket = new ServerSocket(0)) {
			port = socket.getLocalPort();
		}
		// Set before sending, so this request goes to the closed local port whatever host its URL
		// names.
		System.setProperty(Endpoints.SERVER_PROPERTY, "http://127.0.0.1:" + port);
		Reply reply = send("https://www.puzzle-server.example/super/engine/en/index.php",
				new JSONObject().put("action", "sperwrdsrch_gamefinish"));
		await(() -> reply.success != null);

		assertFalse(reply.success);
		// On failure the callback gets false and a null body.
		assertNull(reply.json);
		assertTrue(reply.onMainThread);
	}
}
