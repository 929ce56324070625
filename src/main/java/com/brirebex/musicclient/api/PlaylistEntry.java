/*
 * Pairs a Track with its Album. Playlist reads the album's image to tell entries apart, so an
 * entry needs a non-null album before it is added.
 */
package com.brirebex.musicclient.api;

import java.io.Serializable;

public class PlaylistEntry implements Serializable {
	private static final long serialVersionUID = 1L;

	private Track track;
	private Album album;

	public Track getTrack() {
		return track;
	}

	public void setTrack(Track track) {
		this.track = track;
	}

	public Album getAlbum() {
		return album;
	}

	public void setAlbum(Album album) {
		this.album = album;
	}
}
