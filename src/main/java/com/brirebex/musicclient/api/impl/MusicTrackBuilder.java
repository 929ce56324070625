package com.brirebex.musicclient.api.impl;

import com.brirebex.musicclient.api.MusicTrack;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The image field feeds four URL builders, each of which gets the same raw value.
 */
public class MusicTrackBuilder extends JSONBuilder<MusicTrack> {

	@Override
	public MusicTrack build(JSONObject in) throws JSONException {
		MusicTrack ret = new MusicTrack();
		try {
			ret.setTitle(in.getString(root + "name"));
			ret.setMp3(in.getString(root + "url"));
			ret.setUrl(in.getString(root + "image"));
			ret.setImage(MusicHunterGet2ApiImpl.buildImageUrl(in.getString(root + "image")));
			ret.setTopImage(MusicHunterGet2ApiImpl.buildTopImageUrl(in.getString(root + "image")));
			ret.setLeftImage(MusicHunterGet2ApiImpl.buildLeftImageUrl(in.getString(root + "image")));
			ret.setSmallImage(MusicHunterGet2ApiImpl.buildSmallImageUrl(in.getString(root + "image")));
			// artist_name may be missing only when root is non-empty. With an empty root the
			// rethrow reaches the caller, as a missing name, url, image or album does.
			try {
				ret.setArtistName(in.getString(root + "artist_name"));
			} catch (JSONException e) {
				if (root.length() == 0) {
					throw e;
				}
			}

			ret.setAlbumName(in.getString(root + "album"));
		} catch (JSONException e) {
			throw e;
		} catch (Exception e) {
		}
		return ret;
	}
}
