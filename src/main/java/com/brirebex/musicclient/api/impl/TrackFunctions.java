package com.brirebex.musicclient.api.impl;

import com.brirebex.musicclient.api.Track;

import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrackFunctions {
	/**
	 * One track per element, read from the keys id, numalbum, name, duration, rating, url and
	 * stream; with sort, in album order.
	 */
	public static Track[] getTracks(JSONArray jsonArrayTracks, boolean sort) throws JSONException {
		int n = jsonArrayTracks.length();
		Track[] tracks = new Track[n];
		for (int i = 0; i < n; i++) {
			JSONObject o = jsonArrayTracks.getJSONObject(i);
			Track track = new Track();
			track.setId(o.optInt("id"));
			track.setNumAlbum(o.optInt("numalbum"));
			track.setName(o.optString("name"));
			track.setDuration(o.optInt("duration"));
			track.setRating(o.optDouble("rating", -1));
			track.setUrl(o.optString("url"));
			track.setStream(o.optString("stream"));
			tracks[i] = track;
		}
		if (sort) {
			Arrays.sort(tracks, new TrackComparator());
		}
		return tracks;
	}
}
