/*
 * Maps one text-search JSON object to a MusicTrack. It reads fixed f_ keys plus id and rating
 * under the root prefix.
 */
package com.brirebex.musicclient.api.impl;

import com.brirebex.musicclient.api.MusicTrack;

import org.json.JSONException;
import org.json.JSONObject;

public class TextSearchBuilder extends JSONBuilder<MusicTrack> {
	
	@Override
	public MusicTrack build(JSONObject in) throws JSONException {
		MusicTrack ret = new MusicTrack();
		
		/*name */
		ret.setTitle(in.getString("f_title"));  
		
		/*artist_name */
		ret.setArtistName(in.getString("f_artist"));
		
		ret.setId(in.getInt(root + "id"));//id
		ret.setLyric(in.getString("f_lyrics"));//歌词
		
		// f_album is read without the root prefix, but its absence is tolerated only when root is
		// non-empty.
		try {
			ret.setAlbumName(in.getString("f_album"));//专辑
		} catch (JSONException e) {
			if (root.length() == 0) {
				throw e;
			}
		}
		
		// A missing or non-numeric rating becomes -1.
		try {
			ret.setRating(in.getDouble(root + "rating"));
		} catch (JSONException e) {
			ret.setRating(-1);
		}
		
		return ret;
	}
}
