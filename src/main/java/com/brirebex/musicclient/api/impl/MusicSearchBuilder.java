/*
 * Turns one JSON object into a MusicTrack, reading each key with the inherited root prefix so the
 * same builder handles plain and prefixed objects. Most fields have their own fallback (Unknown,
 * 0, -1 or null). The image key is read first, outside those guards, so when it is missing the
 * outer catch returns a track with nothing set. A non-empty image value also yields five derived
 * image URLs through MusicHunterGet2ApiImpl's static builders.
 */
package com.brirebex.musicclient.api.impl;

import com.brirebex.musicclient.api.MusicTrack;

import org.json.JSONException;
import org.json.JSONObject;

public class MusicSearchBuilder extends JSONBuilder<MusicTrack> {
	@Override
	public MusicTrack build(JSONObject jsonObject) throws JSONException {
		MusicTrack track = new MusicTrack();
		try{
			String image_url = jsonObject.getString(this.root + "image");
			try {
				track.setMp3(jsonObject.getString(this.root + "url"));
			} catch (Exception e) {
				track.setMp3(null);
			}
			try {
				track.setTitle(jsonObject.getString(this.root + "name"));
			} catch (Exception e) {
				track.setTitle("Unknown");
			}
			try {
				track.setId(jsonObject.getLong(this.root + "id"));
			} catch (Exception e) {
				track.setId(0);
			}
			
			
			if (image_url != null && image_url.length() > 0) {
				track.setUrl(image_url);
				track.setTopImage(MusicHunterGet2ApiImpl.buildTopImageUrl(jsonObject.getString(this.root + "image")));
				track.setMainImage(MusicHunterGet2ApiImpl.buildMainImageUrl(jsonObject.getString(this.root + "image")));
				track.setImage(MusicHunterGet2ApiImpl.buildImageUrl(jsonObject.getString(this.root + "image")));
				track.setSmallImage(MusicHunterGet2ApiImpl.buildSmallImageUrl(jsonObject.getString(this.root + "image")));
				track.setSingleTopImage(MusicHunterGet2ApiImpl.buildSingleTopImageUrl(jsonObject.getString(this.root + "image")));

			} 
			
			try { 
				track.setArtistName(jsonObject.getString(this.root + "artist_name"));
			} catch (JSONException e) {
				// A missing artist_name is tolerated only with a non-empty root. With an empty
				// root the exception escapes to the outer catch, which leaves rating, album name
				// and offset unset.
				if (this.root.length() == 0) {
					throw e;
				}
			}
			
			try {
				track.setRating(jsonObject.getDouble(this.root + "rating"));

			} catch (JSONException e) {
				track.setRating(-1);
			}
			
			try {
				track.setAlbumName(jsonObject.getString(this.root + "album"));

			} catch (Exception e) {
				track.setAlbumName("Unknown");
			}
			
			try {
				track.setOffset(jsonObject.getLong(this.root + "play_offset"));
			} catch (Exception e) {
				track.setOffset(0);
			}
		}catch (Exception e) {
		}
		return track;
	}
}
