package app.common;

import android.util.Base64;

import java.nio.charset.StandardCharsets;

/** Encodes free text for a JSON request field: Base64 of its UTF-8 bytes, on one line. */
public class TextCodec {
	public static String encodeToString(String text) {
		return Base64.encodeToString(text.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}
}
