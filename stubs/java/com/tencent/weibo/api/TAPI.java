package com.tencent.weibo.api;

import com.tencent.weibo.oauthv2.OAuthV2;

import java.nio.file.Files;
import java.nio.file.Paths;

import social.SocialSdk;

/**
 * Stand-in for Tencent Weibo's posting API, which no registry serves: addPic posts the text and
 * the picture file for the signed-in user and returns the service's JSON reply ("ret" 0 when the
 * post was kept).
 */
public class TAPI {

	public TAPI(String oauthVersion) {
	}

	public String addPic(OAuthV2 oauth, String format, String content, String clientip, String picpath)
			throws Exception {
		return SocialSdk.post("tencent", oauth.getAccessToken(), content, Files.readAllBytes(Paths.get(picpath)));
	}

	/**
	 * Each post opens and closes its own connection, so there is nothing left to shut.
	 */
	public void shutdownConnection() {
	}
}
