package com.brirebex.musicclient.api.util;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.brirebex.musicclient.api.WSError;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * HTTP requests to the app's servers. doGet and doGetStream block; the doSend calls run on a
 * thread of their own.
 */
public class Caller {

	/**
	 * The reply body as UTF-8 text.
	 */
	public static String doGet(String url) throws WSError {
		InputStream is = doGetStream(url);
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = is.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return out.toString("UTF-8");
		} catch (IOException e) {
			throw new WSError(e.toString());
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * The reply body; a failed connection or an HTTP error status throws.
	 */
	public static InputStream doGetStream(String url) throws WSError {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			int code = conn.getResponseCode();
			if (code >= 400) {
				conn.disconnect();
				throw new WSError("HTTP " + code + " for " + url);
			}
			return conn.getInputStream();
		} catch (IOException e) {
			throw new WSError(e.toString());
		}
	}

	/**
	 * Ids joined by "+", as the API's id lists are written.
	 */
	public static String createStringFromIds(int[] ids) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < ids.length; i++) {
			if (i > 0) {
				sb.append('+');
			}
			sb.append(ids[i]);
		}
		return sb.toString();
	}

	/**
	 * Sends the request and drops the reply.
	 */
	public static void doSend(String url) {
		doSend(url, null, 0, null);
	}

	/**
	 * Sends the request; the handler then gets what with the reply in data "result" ("" when the
	 * request failed) and the md5 in data "md5".
	 */
	public static void doSend(final String url, final Handler handler, final int what, final String md5) {
		new Thread() {
			@Override
			public void run() {
				String result = "";
				try {
					result = doGet(url);
				} catch (WSError e) {
				}
				if (handler != null) {
					Message msg = handler.obtainMessage(what);
					Bundle data = new Bundle();
					data.putString("result", result);
					data.putString("md5", md5);
					msg.setData(data);
					handler.sendMessage(msg);
				}
			}
		}.start();
	}

	/**
	 * Reports a user's action on a track ("love", "cancel_love").
	 */
	public static void doSend(String userId, String md5, String action) {
		doSend("http://music.service.example/statistic/action.php?uuid=" + userId + "&md5=" + md5
				+ "&action=" + action);
	}
}
