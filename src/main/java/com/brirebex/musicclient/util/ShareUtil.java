package com.brirebex.musicclient.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brirebex.musicclient.fkcg.Doreso;
import com.tencent.weibo.oauthv2.OAuthV2;

/**
 * Keeps who is logged in. The "LOGIN" preferences hold the user shown in Doreso.Login_*; each
 * service's token sits where Utils.oauthSendToServer reads it: "token" (login_sort, sina_token
 * and uid, qq_token and qq_openid, tencent_token and tencent_openid) and RenRen's
 * renren_sdk_config.
 */
public class ShareUtil {
	private static final String LOGIN = "LOGIN";

	/**
	 * Fills Doreso.Login_* from the saved login; "" when nobody is logged in.
	 */
	public static void getLoginInfo(Context context) {
		SharedPreferences p = context.getSharedPreferences(LOGIN, Context.MODE_PRIVATE);
		Doreso.Login_sort = p.getString("sort", "");
		Doreso.Login_uid = p.getString("uid", "");
		Doreso.Login_token = p.getString("token", "");
		Doreso.Login_name = p.getString("name", "");
		Doreso.Login_url = p.getString("url", "");
	}

	/**
	 * Saves a sign-in: sort is "weibo", "qq" or "renren", url the avatar's address.
	 */
	public static void saveLogin(Context context, String sort, String uid, String token, String name, String url) {
		SharedPreferences.Editor token_pre = context.getSharedPreferences("token", Context.MODE_PRIVATE).edit();
		if (sort.equals("weibo")) {
			token_pre.putString("login_sort", "sina").putString("sina_token", token).putString("uid", uid);
		} else if (sort.equals("qq")) {
			token_pre.putString("login_sort", "qq").putString("qq_token", token).putString("qq_openid", uid);
		} else {
			token_pre.putString("login_sort", sort);
			context.getSharedPreferences(Doreso.RENREN_SDK_CONFIG, Context.MODE_PRIVATE).edit()
					.putString(Doreso.RENREN_SDK_CONFIG_PROP_ACCESS_TOKEN, token)
					.putLong(Doreso.RENREN_SDK_CONFIG_PROP_USER_ID, Utils.stringToLong(uid)).commit();
		}
		token_pre.commit();
		context.getSharedPreferences(LOGIN, Context.MODE_PRIVATE).edit().putString("sort", sort).putString("uid", uid)
				.putString("token", token).putString("name", name).putString("url", url).commit();
		getLoginInfo(context);
	}

	/**
	 * Forgets one service's token ("weibo", "sina", "qq", "renren", "tencent"), or with "LOGIN" the
	 * logged-in user, which empties Doreso.Login_*.
	 */
	public static void clear(Context context, String name) {
		SharedPreferences.Editor token_pre = context.getSharedPreferences("token", Context.MODE_PRIVATE).edit();
		if (name.equals(LOGIN)) {
			context.getSharedPreferences(LOGIN, Context.MODE_PRIVATE).edit().clear().commit();
			getLoginInfo(context);
			return;
		} else if (name.equals("weibo") || name.equals("sina")) {
			token_pre.remove("sina_token").remove("uid");
		} else if (name.equals("qq")) {
			token_pre.remove("qq_token").remove("qq_openid");
		} else if (name.equals("tencent")) {
			token_pre.remove("tencent_token").remove("tencent_openid");
		} else if (name.equals("renren")) {
			context.getSharedPreferences(Doreso.RENREN_SDK_CONFIG, Context.MODE_PRIVATE).edit().clear().commit();
		}
		token_pre.remove("login_sort").commit();
	}

	/**
	 * Keeps Tencent Weibo's credentials for the next post.
	 */
	public static void Tencent_save(Context context, OAuthV2 oauth) {
		context.getSharedPreferences("token", Context.MODE_PRIVATE).edit().putString("tencent_token", oauth.getAccessToken())
				.putString("tencent_openid", oauth.getOpenid()).commit();
	}
}
