package com.brirebex.musicclient.share;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.Toast;

import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.fkcg.R;
import com.brirebex.musicclient.util.ShareUtil;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.json.JSONObject;

import social.SocialSdk;

/**
 * Signs in to one service and posts to it. As a login (isLogin), the user is saved through
 * ShareUtil, the login text is posted when Doreso.SHARE is set, and the handler gets what 1. As a
 * share, the text and the picture at path are posted and a toast tells how it went.
 */
abstract class SocialLogin {
	private final Context context;
	private final String path;
	private final String content;
	private final Handler handler;
	private final boolean isLogin;

	SocialLogin(Context context, String path, String content, Handler handler, boolean isLogin) {
		this.context = context;
		this.path = path;
		this.content = content;
		this.handler = handler;
		this.isLogin = isLogin;
	}

	/**
	 * The service's name: "weibo", "qq" or "renren".
	 */
	abstract String service();

	JSONObject signIn() {
		return SocialSdk.signIn(context, service());
	}

	public void oauth() {
		new AsyncTask<Void, Void, Boolean>() {
			private boolean signedIn;

			@Override
			protected Boolean doInBackground(Void... params) {
				JSONObject user = signIn();
				if (user == null) {
					return false;
				}
				signedIn = true;
				String token = user.optString("access_token");
				if (isLogin) {
					ShareUtil.saveLogin(context, service(), user.optString("uid"), token, user.optString("name"),
							user.optString("avatar"));
					if (!Doreso.SHARE) {
						return true;
					}
				}
				try {
					return new JSONObject(SocialSdk.post(service(), token, content, picture())).optInt("ret", -1) == 0;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean posted) {
				if (isLogin) {
					if (signedIn && handler != null) {
						handler.sendEmptyMessage(1);
					}
				} else {
					Toast.makeText(context, context.getResources().getString(
							posted ? R.string.share_success : R.string.share_nosuccess), Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private byte[] picture() throws IOException {
		if (TextUtils.isEmpty(path) || !new File(path).exists()) {
			return null;
		}
		File file = new File(path);
		byte[] bytes = new byte[(int) file.length()];
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		try {
			in.readFully(bytes);
		} finally {
			in.close();
		}
		return bytes;
	}
}
