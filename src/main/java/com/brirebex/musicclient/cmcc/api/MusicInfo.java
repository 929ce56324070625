/*
 * A serializable holder for a ring-back song's details, so it can travel in an intent.
 * CringListAdapter shows only songName and singerName for each row.
 */
package com.brirebex.musicclient.cmcc.api;

import java.io.Serializable;

/**
 * A song offered as a ring-back tone (intent extra "music").
 */
public class MusicInfo implements Serializable {
	/**
	 * Fixed so that an instance serialized into an intent reads back into the same class version.
	 */
	private static final long serialVersionUID = 1L;

	private String musicId;
	private String songName;
	private String singerId;
	private String singerName;
	/**
	 * price, crbtValidity, mobile and count are all strings, so any numeric check or arithmetic is
	 * left to the code that reads them.
	 */
	private String price;
	private String crbtValidity;
	private String mobile;
	private String count;

	public String getMusicId() {
		return musicId;
	}

	public void setMusicId(String musicId) {
		this.musicId = musicId;
	}

	public String getSongName() {
		return songName;
	}

	public void setSongName(String songName) {
		this.songName = songName;
	}

	public String getSingerId() {
		return singerId;
	}

	public void setSingerId(String singerId) {
		this.singerId = singerId;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getCrbtValidity() {
		return crbtValidity;
	}

	public void setCrbtValidity(String crbtValidity) {
		this.crbtValidity = crbtValidity;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}

	public String getCount() {
		return count;
	}

	public void setCount(String count) {
		this.count = count;
	}
}
