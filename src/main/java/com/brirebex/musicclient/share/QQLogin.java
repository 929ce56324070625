package com.brirebex.musicclient.share;

import android.content.Context;
import android.os.Handler;

import com.tencent.tauth.Tencent;

import org.json.JSONObject;

/**
 * Login with QQ through the QQ connect SDK; the login text is posted with the picture's address.
 */
public class QQLogin extends SocialLogin {
	/**
	 * The SDK instance of the last login; LoginActivity hands it its activity results.
	 */
	public static Tencent mtencent;

	public QQLogin(Context context, String content, String imageUrl, Handler handler) {
		super(context, "", content + " " + imageUrl, handler, true);
		mtencent = Tencent.createInstance("doreso", context);
	}

	@Override
	String service() {
		return "qq";
	}

	@Override
	JSONObject signIn() {
		return mtencent.login();
	}
}
