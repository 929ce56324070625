package com.tencent.weibo.oauthv2;

import java.io.Serializable;

/**
 * Stand-in for Tencent Weibo's OAuth 2 credentials, which no registry serves: what a sign-in
 * hands back (access token, open id) and what TAPI posts with.
 */
public class OAuthV2 implements Serializable {
	private static final long serialVersionUID = 1L;

	private String accessToken = "";
	private String openid = "";

	public String getAccessToken() {
		return accessToken;
	}

	public void setAccessToken(String accessToken) {
		this.accessToken = accessToken;
	}

	public String getOpenid() {
		return openid;
	}

	public void setOpenid(String openid) {
		this.openid = openid;
	}
}
