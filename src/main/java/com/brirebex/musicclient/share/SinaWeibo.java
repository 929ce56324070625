/*
 * Supplies the service name "weibo" to SocialLogin, which does the sign-in, saving, posting and
 * reporting.
 */
package com.brirebex.musicclient.share;

import android.content.Context;
import android.os.Handler;

/**
 * Login with, and sharing to, Sina Weibo.
 */
public class SinaWeibo extends SocialLogin {

	public SinaWeibo(Context context, String path, String content, Handler handler, boolean isLogin) {
		super(context, path, content, handler, isLogin);
	}

	@Override
	String service() {
		return "weibo";
	}
}
