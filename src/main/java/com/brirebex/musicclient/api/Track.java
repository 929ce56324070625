/*
 * The serializable track half of a PlaylistEntry, filled from JSON by TrackFunctions.getTracks and
 * saved whole with its playlist by PlaylistDatabase.
 */
package com.brirebex.musicclient.api;

import java.io.Serializable;

/**
 * A playable track of a playlist entry; stream is the address its audio is fetched from.
 */
public class Track implements Serializable {
	/**
	 * Fixed so that saved playlists stay readable; changing it makes loadPlaylist throw
	 * IllegalStateException for rows written earlier.
	 */
	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private long audioId;
	private String stream;
	private int numAlbum;
	/**
	 * Read from the JSON key duration with optInt, so a missing value reads as 0.
	 */
	private int duration;
	private String url;
	/**
	 * Set to -1 when the JSON has no usable rating.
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

	public long getAudioId() {
		return audioId;
	}

	public void setAudioId(long audioId) {
		this.audioId = audioId;
	}

	public String getStream() {
		return stream;
	}

	public void setStream(String stream) {
		this.stream = stream;
	}

	public int getNumAlbum() {
		return numAlbum;
	}

	public void setNumAlbum(int numAlbum) {
		this.numAlbum = numAlbum;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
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
