package com.tencent.tauth;

import android.content.Context;
import android.content.Intent;

import org.json.JSONObject;

import social.SocialSdk;

/**
 * Stand-in for the QQ connect SDK, which no registry serves: login signs the device's QQ account
 * in at once, so no login screen hands a result back through onActivityResult.
 */
public class Tencent {
	private final Context context;

	private Tencent(Context context) {
		this.context = context;
	}

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent(context);
	}

	/**
	 * {"uid" (the open id), "access_token", "name", "avatar"}, or null when the sign-in failed.
	 */
	public JSONObject login() {
		return SocialSdk.signIn(context, "qq");
	}

	public boolean onActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}
}
