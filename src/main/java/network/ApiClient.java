/*
 * The three setters all write the one callback field, and sendRequest, postJson and post all end
 * in post. A caller must set a callback before sending. post reads the field at call time, runs
 * the HTTP exchange on a fresh worker thread, then hands the outcome to the main looper.
 */
package network;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import app.common.Endpoints;

/**
 * Posts a JSON body to the game server off the main thread and reports (success, reply) once, on the
 * main thread. Each getInstance() is a new client, so each request keeps the callback set on it.
 */
public class ApiClient {

	public interface ResponseCallback {
		void onResponse(boolean success, JSONObject response);
	}

	private ResponseCallback callback;

	public static ApiClient getInstance() {
		return new ApiClient();
	}

	public void setCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	public void setResponseCallback(ResponseCallback callback) {
		this.callback = callback;
	}

	public void setListener(ResponseCallback callback) {
		this.callback = callback;
	}

	public void sendRequest(String url, JSONObject body, Context context) {
		post(url, body, context);
	}

	public void postJson(String url, JSONObject body, Context context) {
		post(url, body, context);
	}

	public void post(final String url, final JSONObject body, Context context) {
		// The callback is captured here, before the thread starts, so setting a different callback
		// afterwards affects only later requests, not this one.
		final ResponseCallback cb = callback;
		new Thread() {
			@Override
			public void run() {
				boolean ok = false;
				JSONObject reply = null;
				try {
					// The url argument is resolved through Endpoints.resolve first. The timeouts
					// are 15 s to connect and 30 s for each read.
					HttpURLConnection con = (HttpURLConnection) new URL(Endpoints.resolve(url)).openConnection();
					con.setConnectTimeout(15000);
					con.setReadTimeout(30000);
					con.setRequestMethod("POST");
					con.setDoOutput(true);
					con.setRequestProperty("Content-Type", "application/json; charset=utf-8");
					OutputStream out = con.getOutputStream();
					out.write(body.toString().getBytes("UTF-8"));
					out.close();
					int code = con.getResponseCode();
					// Status 400 and above reads the error stream, so a server's error body can
					// still become the reply JSON while success stays false.
					InputStream in = code < 400 ? con.getInputStream() : con.getErrorStream();
					ByteArrayOutputStream text = new ByteArrayOutputStream();
					byte[] buf = new byte[8192];
					for (int n; (n = in.read(buf)) > 0; ) text.write(buf, 0, n);
					in.close();
					reply = new JSONObject(text.toString("UTF-8"));
					// Only 2xx counts as success: 201 gives 201 / 100 == 2, while 302 gives 3. A
					// body that is not JSON throws on the line above, so even a 200 then reports
					// false with a null reply.
					ok = code / 100 == 2;
				} catch (Exception e) {
					// Any failure, such as no network, a timeout, bad JSON or a missing error
					// stream, reports false. reply is still null here, because it is assigned only
					// once parsing succeeds.
					ok = false;
				}
				final boolean success = ok;
				final JSONObject response = reply;
				// The callback runs on the main thread, so it may update views directly.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						cb.onResponse(success, response);
					}
				});
			}
		}.start();
	}
}
