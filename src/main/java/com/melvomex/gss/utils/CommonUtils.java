/*
 * Fetches a URL's body as UTF-8 text with a GET and tells whether a network is connected. A
 * non-200 answer or any I/O failure gives an empty string, so callers only check for emptiness.
 * Before connecting, getServerResponse passes the URL through encodeUrl, which works byte by byte
 * on its UTF-8 form.
 */
package com.melvomex.gss.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The app's HTTP GET and network check. Callers pass some query values raw (JSON with quotes and
 * braces) and others already URL-encoded, so only what a URL can't hold is encoded here.
 */
public class CommonUtils {

	private static final String URL_CHARS = "-._~:/?@!$&'()*+,;=";

	/** Returns the response body of a GET on url, or "" when the request fails. */
	public static String getServerResponse(String url) {
		HttpURLConnection connection = null;
		try {
			connection = (HttpURLConnection) new URL(encodeUrl(url)).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			// Any status other than 200 gives the same "" as a failed request, so a caller can't
			// tell the two apart.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return "";
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} catch (IOException e) {
			Log.e("CommonUtils", "request failed: " + e);
			return "";
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Percent-encodes what a URL can't hold; %XX escapes and + stay as they are. */
	static String encodeUrl(String url) throws IOException {
		StringBuilder out = new StringBuilder();
		byte[] bytes = url.getBytes("UTF-8");
		for (int i = 0; i < bytes.length; i++) {
			// Masking maps a negative byte to 128 through 255, so every non-ASCII byte fails the c
			// < 128 test and gets escaped.
			char c = (char) (bytes[i] & 0xff);
			// A % is kept only when two hex digits follow it: %20 stays as it is, while a lone %
			// or %G1 has its % turned into %25.
			boolean escape = c == '%' && i + 2 < bytes.length && isHex(bytes[i + 1]) && isHex(bytes[i + 2]);
			if (c < 128 && (Character.isLetterOrDigit(c) || URL_CHARS.indexOf(c) >= 0 || escape)) {
				out.append(c);
			} else {
				// A space becomes %20, a double quote becomes %22, and é, which is two UTF-8
				// bytes, becomes %C3%A9.
				out.append(String.format("%%%02X", (int) c));
			}
		}
		return out.toString();
	}

	private static boolean isHex(byte b) {
		return Character.digit((char) b, 16) >= 0;
	}

	public boolean isNetConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}
}
