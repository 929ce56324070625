package com.tencent.weibo.webview;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.tencent.weibo.oauthv2.OAuthV2;

import org.json.JSONObject;

import social.SocialSdk;

/**
 * Stand-in for Tencent Weibo's sign-in screen, which no registry serves: it signs the device's
 * account in and returns result code 2 with the credentials as extra "oauth", or closes with
 * nothing when the sign-in failed.
 */
public class OAuthV2AuthorizeWebView extends Activity {
	public static final int RESULT_CODE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		new AsyncTask<Void, Void, JSONObject>() {
			@Override
			protected JSONObject doInBackground(Void... params) {
				return SocialSdk.signIn(OAuthV2AuthorizeWebView.this, "tencent");
			}

			@Override
			protected void onPostExecute(JSONObject user) {
				if (user != null) {
					OAuthV2 oauth = new OAuthV2();
					oauth.setAccessToken(user.optString("access_token"));
					oauth.setOpenid(user.optString("uid"));
					setResult(RESULT_CODE, new Intent().putExtra("oauth", oauth));
				}
				finish();
			}
		}.execute();
	}
}
