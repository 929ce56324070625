/*
 * Maps a JSON array of artist objects onto an Artist array of the same length and order.
 */
package com.brirebex.musicclient.api.impl;

import com.brirebex.musicclient.api.Artist;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ArtistFunctions {
	/**
	 * One artist per element, read from the keys id and name.
	 */
	public static Artist[] getArtist(JSONArray jsonArrayArtists) throws JSONException {
		int n = jsonArrayArtists.length();
		Artist[] artists = new Artist[n];
		for (int i = 0; i < n; i++) {
			JSONObject o = jsonArrayArtists.getJSONObject(i);
			Artist artist = new Artist();
			artist.setId(o.optInt("id"));
			// Unlike id, name is required: a missing name throws JSONException and the whole array
			// fails.
			artist.setName(o.getString("name"));
			artists[i] = artist;
		}
		return artists;
	}
}
