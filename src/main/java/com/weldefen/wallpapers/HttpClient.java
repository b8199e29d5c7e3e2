/*
 * Sends GET and form-encoded POST requests to one web service address, held in a shared static
 * field, and returns each response body as a UTF-8 string. setBaseUrl must run before any request.
 * On an IOException, each request method logs it and returns null.
 */
package com.weldefen.wallpapers;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.client.utils.URLEncodedUtils;

/*
 * Talks to the wallpaper web service at BASE_URL.
 */
public class HttpClient {

	public static final String TAG = HttpClient.class.getName();

	private static String baseUrl;

	public static void setBaseUrl(String url) {
		baseUrl = url;
	}

	public static String doGetRequest(String param, String method) {
		try {
			// The method name and param go into the path without encoding, so method "list" with
			// param "7" requests baseUrl + "list/7".
			return read(new URL(baseUrl + method + "/" + param).openConnection());
		} catch (IOException e) {
			MyLog.loge(TAG, "Request " + method + " failed " + e.toString());
			return null;
		}
	}

	public static String doPostRequest(ArrayList<NameValuePair> nameValuePairs, String method) {
		try {
			// Unlike GET, the POST URL is just baseUrl plus the method name, with no trailing
			// slash.
			HttpURLConnection connection = (HttpURLConnection) new URL(baseUrl + method).openConnection();
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			OutputStream out = connection.getOutputStream();
			out.write(URLEncodedUtils.format(nameValuePairs, "UTF-8").getBytes("UTF-8"));
			out.close();
			return read(connection);
		} catch (IOException e) {
			MyLog.loge(TAG, "Request " + method + " failed " + e.toString());
			return null;
		}
	}

	private static String read(URLConnection connection) throws IOException {
		InputStream in = connection.getInputStream();
		ByteArrayOutputStream data = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int read;
		// The whole body is collected before it is decoded, so a multi-byte UTF-8 character split
		// across two 4096-byte chunks still decodes correctly.
		while ((read = in.read(buffer)) != -1) {
			data.write(buffer, 0, read);
		}
		in.close();
		return data.toString("UTF-8");
	}
}
