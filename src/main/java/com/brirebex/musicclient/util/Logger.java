package com.brirebex.musicclient.util;

import android.util.Log;

/**
 * The app's log calls, passed on to android.util.Log.
 */
public class Logger {
	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void v(String tag, String msg) {
		Log.v(tag, msg);
	}
}
