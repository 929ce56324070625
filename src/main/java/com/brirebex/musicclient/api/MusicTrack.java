/*
 * A serializable model of one song that moves between screens. Title, artist and album are text,
 * and six separate image fields hold picture strings. url is the key other code matches on; for
 * example, Playlist.getIndex compares it against each entry's album image.
 */
package com.brirebex.musicclient.api;

import java.io.Serializable;

/**
 * One song as the screens pass it around (intent extra "track"). url holds the image md5, which
 * is the track's identity for history, favourites, lyrics and downloads.
 */
public class MusicTrack implements Serializable {
	/**
	 * Needed because instances travel as a serializable intent extra; changing it breaks reading
	 * any copy serialized with the old value.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * A long, unlike the int ids of Album and Track.
	 */
	private long id;
	private String title;
	private String artistName;
	private String albumName;
	/**
	 * Compared with String.equals in Playlist.indexOf, so a null here matches no entry.
	 */
	private String url;
	/**
	 * Kept apart from url, so changing the audio address does not change the identity that
	 * Playlist matches on.
	 */
	private String mp3;
	private double rating;
	private long offset;
	private String image;
	private String topImage;
	private String mainImage;
	private String leftImage;
	private String singleTopImage;
	private String smallImage;
	private String lyric;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getArtistName() {
		return artistName;
	}

	public void setArtistName(String artistName) {
		this.artistName = artistName;
	}

	public String getAlbumName() {
		return albumName;
	}

	public void setAlbumName(String albumName) {
		this.albumName = albumName;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getMp3() {
		return mp3;
	}

	public void setMp3(String mp3) {
		this.mp3 = mp3;
	}

	public double getRating() {
		return rating;
	}

	public void setRating(double rating) {
		this.rating = rating;
	}

	public long getOffset() {
		return offset;
	}

	public void setOffset(long offset) {
		this.offset = offset;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public String getTopImage() {
		return topImage;
	}

	public void setTopImage(String topImage) {
		this.topImage = topImage;
	}

	public String getMainImage() {
		return mainImage;
	}

	public void setMainImage(String mainImage) {
		this.mainImage = mainImage;
	}

	public String getLeftImage() {
		return leftImage;
	}

	public void setLeftImage(String leftImage) {
		this.leftImage = leftImage;
	}

	public String getSingleTopImage() {
		return singleTopImage;
	}

	public void setSingleTopImage(String singleTopImage) {
		this.singleTopImage = singleTopImage;
	}

	public String getSmallImage() {
		return smallImage;
	}

	public void setSmallImage(String smallImage) {
		this.smallImage = smallImage;
	}

	public String getLyric() {
		return lyric;
	}

	public void setLyric(String lyric) {
		this.lyric = lyric;
	}
}
