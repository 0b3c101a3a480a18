/*
 * Opens one HttpURLConnection per call and always labels the body as JSON. It writes the json
 * argument only for POST and reads the whole answer as UTF-8 lines; any IOException is logged and
 * turned into an empty string.
 */
package com.veldatix.emblood.util;

import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Sends a JSON body to a URL and returns the answer's text, or "" when the request fails.
 */
public class JSONParser {

	public String makeHttpRequest(String url, String method, String json) {
		StringBuilder response = new StringBuilder();
		try {
			HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
			// The comparison is case-sensitive, so only the exact method "POST" sends a body; for
			// GET the json argument is ignored.
			if (method.equals("POST")) {
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(json.getBytes("UTF-8"));
				out.close();
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(
					connection.getInputStream(), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// readLine strips line ends, so each line gets a newline back and a non-empty
				// answer always ends with one.
				response.append(line).append("\n");
			}
			reader.close();
			connection.disconnect();
		} catch (IOException e) {
			Log.e("JSONParser", "Request to " + url + " failed", e);
			return "";
		}
		return response.toString();
	}
}
