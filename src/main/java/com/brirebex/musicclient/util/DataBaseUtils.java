/*
 * Loads a history row's stored bytes by its _id, decodes them with the default charset, and parses
 * them into MusicTrack objects. A single JSON object is wrapped as a one-element array first.
 */
package com.brirebex.musicclient.util;

import android.database.Cursor;

import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.impl.MusicTrackFunctions;
import com.brirebex.musicclient.fkcg.DoresoApp;

import org.json.JSONArray;
import org.json.JSONException;

public class DataBaseUtils {
	public static MusicTrack[] getHistoryData(Cursor mcursor) {
		MusicTrack[] tracks = null;
		JSONArray jarray;
		byte[] byte_single;
		String str_single;
		byte_single = DoresoApp
				.getInstance()
				.getHistoryData(
						mcursor.getLong(mcursor.getColumnIndexOrThrow("_id")));
		str_single = new String(byte_single);
		// Turns {"a":1} into [{"a":1}] so JSONArray can parse it. An empty stored value has no
		// first character, so charAt throws.
		if (str_single.charAt(0) != '[') {
			str_single = "[" + str_single + "]";
		}
		try {
			jarray = new JSONArray(str_single);
			tracks = MusicTrackFunctions.getTracks(jarray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return tracks;
	}
}
