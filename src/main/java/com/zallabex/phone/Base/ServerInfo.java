package com.zallabex.phone.Base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

/**
 * Blocking HTTP calls; run them off the main thread. PostString and GetString never return null:
 * on failure they return "nointernet", "timeout", "urlerror" or "error", the words
 * Default.CheckServerStatus tests.
 */
public class ServerInfo {

	public interface ServerJsonBack {
		void OnJsonObject(String strjson);
	}

	private static final int ConnectTimeout = 15000;
	private static final int ReadTimeout = 30000;

	// POST of para as form fields; a null value is sent empty. Returns the body unchanged.
	public static String PostString(String url, HashMap<String, String> para) {
		try {
			StringBuilder body = new StringBuilder();
			for (Map.Entry<String, String> now : para.entrySet()) {
				if (body.length() > 0) {
					body.append("&");
				}
				String value = now.getValue() == null ? "" : now.getValue();
				body.append(URLEncoder.encode(now.getKey(), "UTF-8")).append("=").append(URLEncoder.encode(value, "UTF-8"));
			}
			return new String(Request(url, body.toString().getBytes("UTF-8")), "UTF-8");
		} catch (Exception e) {
			return GetErrorString(url, e);
		}
	}

	public static String GetString(String url) {
		try {
			return new String(Request(url, null), "UTF-8");
		} catch (Exception e) {
			return GetErrorString(url, e);
		}
	}

	// An empty array on failure.
	public static byte[] GetFile(String url) {
		try {
			return Request(url, null);
		} catch (Exception e) {
			GetErrorString(url, e);
		}
		return new byte[0];
	}

	// null on failure or when the reply is not an image.
	public static Bitmap GetImage(String url) {
		byte[] data = GetFile(url);
		if (data.length == 0) {
			return null;
		}
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	// postdata null means GET. Any status other than 200 is an error.
	private static byte[] Request(String url, byte[] postdata) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(ConnectTimeout);
			connection.setReadTimeout(ReadTimeout);
			if (postdata != null) {
				connection.setRequestMethod("POST");
				connection.setDoOutput(true);
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = connection.getOutputStream();
				try {
					out.write(postdata);
				} finally {
					out.close();
				}
			}
			int code = connection.getResponseCode();
			if (code != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + code);
			}
			InputStream in = connection.getInputStream();
			try {
				ByteArrayOutputStream data = new ByteArrayOutputStream();
				byte[] buffer = new byte[8192];
				int len;
				while ((len = in.read(buffer)) != -1) {
					data.write(buffer, 0, len);
				}
				return data.toByteArray();
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

	private static String GetErrorString(String url, Exception e) {
		MessageBox.Log(url + " " + e);
		if (e instanceof MalformedURLException) {
			return "urlerror";
		}
		if (e instanceof SocketTimeoutException) {
			return "timeout";
		}
		// The host cannot be found or reached.
		if (e instanceof UnknownHostException || e instanceof ConnectException || e instanceof NoRouteToHostException) {
			return "nointernet";
		}
		return "error";
	}
}
