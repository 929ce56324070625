package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for Umeng's analytics SDK, which no registry serves: the app reports its screens,
 * events and crashes here, and nothing is recorded or sent.
 */
public class MobclickAgent {
	public static void onEvent(Context context, String event) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void onError(Context context) {
	}
}
