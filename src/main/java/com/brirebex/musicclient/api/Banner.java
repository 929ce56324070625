package com.brirebex.musicclient.api;

import org.json.JSONObject;

/**
 * A banner picture from pic_info: its name is the cache key, its url the image address. A missing
 * key leaves the field empty.
 */
public class Banner {
	private String name = "";
	private String url = "";

	public void setName(JSONObject object) {
		name = object.optString("pic_name");
	}

	public void setUrl(JSONObject object) {
		url = object.optString("pic_url");
	}

	public String getName() {
		return name;
	}

	public String getUrl() {
		return url;
	}
}
