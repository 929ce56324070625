/*
 * Turns a JSON array of album objects into an Album array of the same length and order.
 */
package com.brirebex.musicclient.api.impl;

import com.brirebex.musicclient.api.Album;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlbumFunctions {
	/**
	 * One album per element, read from the keys id, name, url, image, rating and artist_name.
	 */
	public static Album[] getAlbums(JSONArray jsonArrayAlbums) throws JSONException {
		int n = jsonArrayAlbums.length();
		Album[] albums = new Album[n];
		for (int i = 0; i < n; i++) {
			// An element that is not an object throws and fails the whole call. Missing keys
			// inside an element give 0, an empty string, or a -1 rating instead.
			JSONObject o = jsonArrayAlbums.getJSONObject(i);
			Album album = new Album();
			album.setId(o.optInt("id"));
			album.setName(o.optString("name"));
			album.setUrl(o.optString("url"));
			album.setImage(o.optString("image"));
			album.setRating(o.optDouble("rating", -1));
			album.setArtistName(o.optString("artist_name"));
			albums[i] = album;
		}
		return albums;
	}
}
