// Stand-in for the game's web server (the real one is not rebuilt): a small HTTP server on this machine
// that answers the JSON POSTs the app sends, routed by "action" (or by the last path segment where a
// request has none), from the themes in stubs/gameserver/themes.json and what earlier requests stored;
// a GET of a ".../picture" path (a player's avatar) gets stubs/gameserver/avatar.png.
// Run alone: GameServer.main(port); tests: GameServer.start(0), which also points Endpoints at it.
package gameserver;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import app.common.Endpoints;

public class GameServer {
	static final String DATA = "stubs/gameserver/themes.json", AVATAR = "stubs/gameserver/avatar.png";
	static final int[][] DIRECTIONS = {{0, 1}, {0, -1}, {1, 0}, {-1, 0}, {1, 1}, {-1, -1}, {1, -1}, {-1, 1}};

	private final HttpServer http;
	private final JSONObject data;
	private final List<JSONObject> story = new ArrayList<>();
	private final Map<Integer, JSONObject> themes = new LinkedHashMap<>();
	private final Map<Integer, Set<String>> plays = new HashMap<>(); // the devices that finished each theme
	private final Map<String, String> pinIds = new HashMap<>();
	private final Map<String, JSONObject> scores = new HashMap<>();
	private final Set<String> claimedInstalls = new HashSet<>();
	private final Set<String> installClicks = new HashSet<>();
	private final List<JSONObject> mails = new ArrayList<>();
	private final Random random = new Random();
	private int storyToken, lastThemeId, lastGameId;

	GameServer(int port, String dataFile) throws IOException, JSONException {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		JSONArray list = data.getJSONArray("themes");
		for (int i = 0; i < list.length(); i++) {
			JSONObject t = list.getJSONObject(i);
			story.add(t);
			themes.put(t.getInt("id"), t);
			storyToken = Math.max(storyToken, t.getInt("id"));
			JSONArray games = t.getJSONArray("games");
			for (int k = 0; k < games.length(); k++) lastGameId = Math.max(lastGameId, games.getJSONObject(k).getInt("gid"));
		}
		lastThemeId = storyToken;
		http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		http.createContext("/", this::handle);
		http.start();
	}

	/** Starts the server (port 0: any free port) and points every request of the app at it. */
	public static GameServer start(int port) throws IOException, JSONException {
		GameServer server = new GameServer(port, DATA);
		System.setProperty(Endpoints.SERVER_PROPERTY, "http://127.0.0.1:" + server.port());
		return server;
	}

	public static void main(String[] args) throws Exception {
		GameServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
		System.out.println("Game server stand-in at http://127.0.0.1:" + server.port() + " (run the app with -D"
				+ Endpoints.SERVER_PROPERTY + "=http://127.0.0.1:" + server.port() + ")");
	}

	public int port() {
		return http.getAddress().getPort();
	}

	public void stop() {
		http.stop(0);
	}

	private void handle(HttpExchange exchange) throws IOException {
		if (exchange.getRequestURI().getPath().endsWith("/picture")) { // a player's avatar: one plain picture for all
			byte[] png = Files.readAllBytes(Paths.get(AVATAR));
			exchange.getResponseHeaders().set("Content-Type", "image/png");
			exchange.sendResponseHeaders(200, png.length);
			try (OutputStream os = exchange.getResponseBody()) {
				os.write(png);
			}
			return;
		}
		int status = 200;
		JSONObject reply;
		try {
			String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			reply = answer(exchange.getRequestURI().getPath(), body.trim().isEmpty() ? new JSONObject() : new JSONObject(body));
		} catch (Exception e) {
			status = 400;
			reply = failure(String.valueOf(e.getMessage()));
		}
		byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, out.length);
		try (OutputStream os = exchange.getResponseBody()) {
			os.write(out);
		}
	}

	synchronized JSONObject answer(String path, JSONObject req) throws Exception {
		String action = req.optString("action", path.substring(path.lastIndexOf('/') + 1));
		switch (action) {
			case "superwordsearchthemes": return themeList(req.optInt("superwordsearch_tstmp"));
			case "sperwrdsrch_games": return games(req.getJSONArray("sperwrdsrch_ids"));
			case "sperwrdsrch_themedetails": return themeDetails(req.getInt("themeid"));
			case "sperwrdsrch_manualgameinsert": return insertUserTheme(req);
			case "superwordsearchthemes_manual": return playCounts(req.getJSONArray("themeid"));
			case "sperwrdsrch_gamefinish": { // a play is counted once per device and theme
				JSONArray ids = req.getJSONArray("themeid");
				for (int i = 0; i < ids.length(); i++) plays.computeIfAbsent(ids.getInt(i), id -> new HashSet<>()).add(req.optString("deviceid"));
				return success();
			}
			case "sperwrdsrch_pininsert": {
				String pin = req.optString("pin");
				if (pin.isEmpty()) return failure("no pin");
				return success().put("pinid", pinIds.computeIfAbsent(pin, p -> String.valueOf(pinIds.size() + 1)));
			}
			case "freehintpush.php": // the invited install claims the hints once, when the sender is a registered device
				if (!pinIds.containsKey(req.optString("senderid")) || !claimedInstalls.add(req.optString("installedid")))
					return failure("no hints to claim");
				return success().put("freehints", String.valueOf(data.getInt("freehints")));
			case "newinstall": {
				String click = req.optString("clickid");
				return !click.isEmpty() && installClicks.add(click) ? success() : failure("unknown or used click id");
			}
			case "adsdisplay": return adsConfig(req.optJSONArray("vendors"));
			case "sperwrdsrch_insertfbScore": return friendScores(req);
			case "sendcontactEmail.php":
				if (!req.optString("useremail").contains("@") || req.optString("message").isEmpty()) return failure("email and message needed");
				mails.add(req);
				return success();
			default: return failure("unknown action " + action);
		}
	}

	/** Story themes newer than the client's token; the new token is the highest story theme id. */
	private JSONObject themeList(int token) throws JSONException {
		JSONArray list = new JSONArray();
		for (JSONObject t : story) {
			if (t.getInt("id") <= token) continue;
			JSONObject o = new JSONObject().put("id", String.valueOf(t.getInt("id")))
					.put("isscrambled", String.valueOf(t.optInt("isscrambled"))).put("name", t.getString("name"))
					.put("ic", t.optString("ic")).put("type", t.getJSONArray("type"));
			if (t.has("expat_days"))
				o.put("expat", String.valueOf(System.currentTimeMillis() / 1000 + t.getInt("expat_days") * 86400L));
			list.put(o);
		}
		return success().put("ntkn", String.valueOf(storyToken)).put("types", data.getJSONObject("types")).put("themes", list);
	}

	private JSONObject games(JSONArray ids) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			JSONObject t = themes.get(ids.getInt(i));
			if (t != null) list.put(themeReply(t));
		}
		return success().put("themes", list);
	}

	private JSONObject themeDetails(int id) throws JSONException {
		JSONObject t = themes.get(id);
		return t == null ? failure("theme does not exist") : success().put("themes", new JSONArray().put(themeReply(t)));
	}

	/** Places the words in a boardSize x boardSize grid and stores it as a new theme. */
	private JSONObject insertUserTheme(JSONObject req) throws Exception {
		String[] words = URLDecoder.decode(req.getString("val_word"), "UTF-8").toUpperCase(Locale.ROOT).split(",");
		String[] rows = place(words, Integer.parseInt(req.optString("boardSize", "12")));
		if (rows == null) return failure("the words do not fit");
		JSONObject game = new JSONObject().put("gid", ++lastGameId).put("words", new JSONArray(Arrays.asList(words)))
				.put("rows", new JSONArray(Arrays.asList(rows)));
		JSONObject theme = new JSONObject().put("id", ++lastThemeId).put("name", URLDecoder.decode(req.getString("name"), "UTF-8"))
				.put("type", new JSONArray().put("r")).put("games", new JSONArray().put(game));
		themes.put(lastThemeId, theme);
		return success().put("themes", new JSONArray().put(themeReply(theme)));
	}

	private JSONObject playCounts(JSONArray ids) throws JSONException {
		JSONArray list = new JSONArray();
		for (int i = 0; i < ids.length(); i++) {
			int id = ids.getInt(i);
			if (themes.containsKey(id))
				list.put(new JSONObject().put("themeid", String.valueOf(id)).put("count", String.valueOf(plays.getOrDefault(id, new HashSet<>()).size())));
		}
		return success().put("themes", list);
	}

	private JSONObject adsConfig(JSONArray vendors) throws JSONException {
		JSONObject ads = data.getJSONObject("ads"), shares = new JSONObject();
		for (int i = 0; vendors != null && i < vendors.length(); i++) {
			if (ads.getJSONObject("vendors").has(vendors.getString(i)))
				shares.put(vendors.getString(i), ads.getJSONObject("vendors").getDouble(vendors.getString(i)));
		}
		return success().put("format", new JSONObject().put("screen_count", ads.getInt("screen_count"))).put("vendors", shares);
	}

	/** Stores the player's score and answers the stored scores of the listed players (the player first). */
	private JSONObject friendScores(JSONObject req) throws JSONException {
		String user = req.getString("fb_sig_user");
		scores.put(user, new JSONObject().put("id", user).put("score", req.optString("score", "0")).put("pl", req.optString("puzzle_solved", "0")));
		JSONArray ids = req.optJSONArray("fbfriendIDs"), list = new JSONArray();
		for (int i = 0; ids != null && i < ids.length(); i++) {
			if (scores.containsKey(ids.getString(i))) list.put(scores.get(ids.getString(i)));
		}
		return success().put("friendScoreList", list);
	}

	/** A theme as the clients read it: each game's board as {"board":[[letters]]} and words as {"val_word":[[letters]]}, both JSON text. */
	private static JSONObject themeReply(JSONObject t) throws JSONException {
		JSONArray games = new JSONArray(), stored = t.getJSONArray("games");
		for (int i = 0; i < stored.length(); i++) {
			JSONObject g = stored.getJSONObject(i);
			JSONArray board = new JSONArray(), words = new JSONArray();
			for (int r = 0; r < g.getJSONArray("rows").length(); r++) board.put(letters(g.getJSONArray("rows").getString(r)));
			for (int w = 0; w < g.getJSONArray("words").length(); w++) words.put(letters(g.getJSONArray("words").getString(w)));
			games.put(new JSONObject().put("gid", g.getInt("gid")).put("board", new JSONObject().put("board", board).toString())
					.put("valword", new JSONObject().put("val_word", words).toString()));
		}
		return new JSONObject().put("themeid", t.getInt("id")).put("themename", t.getString("name")).put("games", games);
	}

	private static JSONArray letters(String s) {
		JSONArray a = new JSONArray();
		for (char c : s.toCharArray()) a.put(String.valueOf(c));
		return a;
	}

	/** Rows of an n x n grid holding each word as a straight run in one of 8 directions, the rest random letters; null when they don't fit. */
	String[] place(String[] words, int n) {
		String[] order = words.clone();
		Arrays.sort(order, (a, b) -> b.length() - a.length());
		for (int attempt = 0; attempt < 100; attempt++) {
			char[][] grid = new char[n][n];
			if (!fits(order, grid)) continue;
			String[] rows = new String[n];
			for (int r = 0; r < n; r++) {
				for (int c = 0; c < n; c++) if (grid[r][c] == 0) grid[r][c] = (char) ('A' + random.nextInt(26));
				rows[r] = new String(grid[r]);
			}
			return rows;
		}
		return null;
	}

	private boolean fits(String[] words, char[][] grid) {
		int n = grid.length;
		next:
		for (String w : words) {
			for (int tries = 0; tries < 500; tries++) {
				int[] d = DIRECTIONS[random.nextInt(8)];
				int r = random.nextInt(n), c = random.nextInt(n), end = w.length() - 1;
				if (r + d[0] * end < 0 || r + d[0] * end >= n || c + d[1] * end < 0 || c + d[1] * end >= n) continue;
				boolean free = true;
				for (int k = 0; k <= end && free; k++) {
					char x = grid[r + d[0] * k][c + d[1] * k];
					free = x == 0 || x == w.charAt(k);
				}
				if (!free) continue;
				for (int k = 0; k <= end; k++) grid[r + d[0] * k][c + d[1] * k] = w.charAt(k);
				continue next;
			}
			return false;
		}
		return true;
	}

	private static JSONObject success() throws JSONException {
		return new JSONObject().put("check", "success");
	}

	private static JSONObject failure(String why) {
		try {
			return new JSONObject().put("check", "failure").put("msgcode", why);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}
}
