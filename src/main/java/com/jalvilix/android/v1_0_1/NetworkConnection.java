/*
 * Fetches a URL's body as UTF-8 text in one of two ways. DownloadUrlAsString blocks the caller.
 * sendHTTPRequestAsync runs that same call in an AsyncTask and hands the result to a
 * RequestCompletedListener on the main thread. Both go through pointAtServer, which reads the
 * server property on every call, so setting or clearing it takes effect on the next request.
 */
package com.jalvilix.android.v1_0_1;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.jalvilix.android.classes.Utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * The app's HTTP client. When the system property jalvilix.server is set (for example
 * http://127.0.0.1:8080), every request goes to that server instead, with its path and query kept.
 */
public class NetworkConnection {

	private static final String SERVER_PROPERTY = "jalvilix.server";

	/**
	 * Returns the digest as lowercase hex, two characters per byte, so the result is always 32
	 * characters long. Every Java platform must support MD5 and UTF-8, so both checked exceptions
	 * are rethrown unchecked.
	 */
	public String md5(String s) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
	}

	// Blocking GET, so callers run it off the UI thread
	public String DownloadUrlAsString(String URL) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(pointAtServer(URL)).openConnection();
		// Connecting and reading may each wait at most 15 seconds, and a timeout surfaces as an
		// IOException like any other failure.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(15000);
		try {
			// For a status of 400 or above getInputStream throws, so an error body is never
			// returned as a result.
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Utils.CopyStream(is, os);
			is.close();
			return os.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	// Runs the GET in the background and hands the body, or "" when it failed, to the listener
	public void sendHTTPRequestAsync(final String URL, final RequestCompletedListener listener) {
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return DownloadUrlAsString(URL);
				} catch (IOException e) {
					Log.d("com.jalvilix.android", "JD: NetworkConnection:: request failed " + e.getMessage());
					// The empty string is the only sign of failure the listener receives, so a
					// failed request and an empty body look the same.
					return "";
				}
			}

			@Override
			protected void onPostExecute(String response) {
				listener.onRequestCompleted(response);
			}
		}.execute();
	}

	private static String pointAtServer(String URL) throws IOException {
		String server = System.getProperty(SERVER_PROPERTY);
		if (server == null || server.isEmpty()) {
			return URL;
		}
		return server + new URL(URL).getFile();
	}

	/**
	 * Keeps the context given at construction for subclasses to use. sendHTTPRequestAsync calls
	 * only onRequestCompleted, so processResponse runs only if a subclass calls it.
	 */
	public static abstract class RequestCompletedListener {

		private Context mContext;

		public RequestCompletedListener(Context context) {
			mContext = context;
		}

		public Context getContext() {
			return mContext;
		}

		public abstract void onRequestCompleted(String response);

		public abstract void processResponse(String response);
	}
}
