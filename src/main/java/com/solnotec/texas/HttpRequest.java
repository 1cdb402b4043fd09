/*
 * Opens one HttpURLConnection per call and reads the whole reply through read(), which both
 * sendGet and sendPost share. Any IOException is printed and turned into the empty string,
 * including an error status, for which HttpURLConnection throws when the body is read.
 */
package com.solnotec.texas;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking HTTP calls for the Weibo API; run them off the UI thread. Each returns the reply's
 * body, or "" when the request fails, so that the callers' JSON parsing reports the failure.
 */
public class HttpRequest {
	public static String sendGet(String url, String params) {
		try {
			// params are appended after "?" exactly as given, so they must already be URL-encoded.
			HttpURLConnection conn = (HttpURLConnection) new URL(url + "?" + params).openConnection();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	public static String sendPost(String url, String params) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// doOutput must be set before getOutputStream, or the body cannot be written; the body
			// is sent as a UTF-8 form.
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = conn.getOutputStream();
			out.write(params.getBytes("UTF-8"));
			out.close();
			return read(conn);
		} catch (IOException e) {
			e.printStackTrace();
			return "";
		}
	}

	private static String read(HttpURLConnection conn) throws IOException {
		BufferedReader br = new BufferedReader(new InputStreamReader(conn.getInputStream(), "UTF-8"));
		StringBuilder body = new StringBuilder();
		String line;
		// readLine drops the line breaks, so a multi-line reply comes back joined without them.
		while ((line = br.readLine()) != null) {
			body.append(line);
		}
		br.close();
		return body.toString();
	}
}
