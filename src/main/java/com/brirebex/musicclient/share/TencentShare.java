package com.brirebex.musicclient.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tencent.weibo.oauthv2.OAuthV2;
import com.tencent.weibo.webview.OAuthV2AuthorizeWebView;

/**
 * Sharing to Tencent Weibo: its sign-in screen returns the credentials to the calling activity
 * (request code 2), which then posts through TAPI with oauth2.
 */
public class TencentShare {
	public static OAuthV2 oauth2;
	private final Context context;

	public TencentShare(Context context) {
		this.context = context;
	}

	public void tencentOauth(String content, String path) {
		((Activity) context).startActivityForResult(new Intent(context, OAuthV2AuthorizeWebView.class), 2);
	}
}
