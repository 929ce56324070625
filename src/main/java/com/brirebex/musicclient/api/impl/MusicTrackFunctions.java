/*
 * Turns JSON arrays into model arrays. Both getTracks overloads build one MusicTrack per element,
 * in the input order. getHotSales parses a JSON string into HotSale items and throws JSONException
 * if any element lacks name, pic_name, pic_url or url.
 */
package com.brirebex.musicclient.api.impl;

import android.text.TextUtils;

import com.brirebex.musicclient.api.HotSale;
import com.brirebex.musicclient.api.MusicTrack;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicTrackFunctions {
    /**
     * Uses a fresh MusicSearchBuilder for every element. An empty array gives an empty result.
     */
    public static MusicTrack[] getTracks(JSONArray albums) throws JSONException {
        int n = albums.length();
        MusicTrack[] ret = new MusicTrack[n];
        MusicSearchBuilder tracksBuilder = new MusicSearchBuilder();
        for (int i = 0; i < n; i++) {
            ret[i] = tracksBuilder.build(albums.getJSONObject(i));
        }
        return ret;
    }

    /**
     * Same loop with a builder the caller chooses, so that builder's root prefix and missing-key
     * handling decide what each element yields.
     */
    public static MusicTrack[] getTracks(JSONArray albums, JSONBuilder<MusicTrack> builder) throws JSONException {
        int n = albums.length();
        MusicTrack[] ret = new MusicTrack[n];
        for (int i = 0; i < n; i++) {
            ret[i] = builder.build(albums.getJSONObject(i));
        }
        return ret;
    }
    
	/**
	 * @param json 轮播图内容
	 */
	public static HotSale[] getHotSales(String json) throws JSONException {
		HotSale[] ret = null;
		// A null or empty string returns null, not an empty array, so callers must check for null.
		if (TextUtils.isEmpty(json)) {
			return ret;
		}
		JSONArray result = new JSONArray(json);
		int n = result.length();
		ret = new HotSale[n];
		for (int i = 0; i < n; i++) {
			JSONObject obj = result.getJSONObject(i);
			HotSale hotsale = new HotSale();
			hotsale.setName(obj.getString("name"));
			hotsale.setPic_name(obj.getString("pic_name"));
			hotsale.setPic_url(obj.getString("pic_url"));
			hotsale.setUrl(obj.getString("url"));
			ret[i] = hotsale;
		}
		return ret;
	}
}
