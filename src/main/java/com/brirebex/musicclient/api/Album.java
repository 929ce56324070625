/*
 * Serializable holder of one album's fields, filled from JSON by AlbumFunctions.getAlbums and kept
 * inside PlaylistEntry objects that PlaylistDatabase saves as part of a whole Playlist.
 */
package com.brirebex.musicclient.api;

import java.io.Serializable;

/**
 * The album side of a playlist entry; image holds the track's md5.
 */
public class Album implements Serializable {
	/**
	 * A fixed version id, so playlists already saved by PlaylistDatabase keep deserializing as
	 * long as the fields stay compatible.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String image;
	private String artistName;
	private String url;
	/**
	 * AlbumFunctions stores -1 here when the JSON has no usable rating.
	 */
	private double rating;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}
}
