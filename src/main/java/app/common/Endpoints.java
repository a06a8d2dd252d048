package app.common;

/** Server paths, and the one setting that points every request at a server on this machine. */
public class Endpoints {

	/** "<language>/index.php", set at start. */
	public static String indexPage;

	/** System property with a base URL such as http://127.0.0.1:8080; when set, it replaces the scheme, host and port of every request URL. */
	public static final String SERVER_PROPERTY = "game.server";

	public static String resolve(String url) {
		String base = System.getProperty(SERVER_PROPERTY);
		if (base == null || base.isEmpty()) return url;
		String path = url.replaceFirst("^[a-zA-Z][a-zA-Z0-9+.-]*://[^/]*", "");
		return base + (path.startsWith("/") ? "" : "/") + path;
	}
}
