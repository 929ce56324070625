/*
 * A plain holder for one tone's details; every field is a String except the boolean default flag.
 */
package com.brirebex.musicclient.cmcc.api;

/**
 * A tone in the user's ring-back tone box; isDefault marks the one callers hear.
 */
public class ToneInfo {
	private String toneID;
	private String toneName;
	private String singerName;
	private String toneValidDay;
	/**
	 * Set independently of toneName, and nothing here derives one from the other; the same holds
	 * for singerNameLetter.
	 */
	private String toneNameLetter;
	private String singerNameLetter;
	/**
	 * A string, like MusicInfo's price, so formatting and any conversion happen where it is read.
	 */
	private String price;
	private String info;
	/**
	 * A string address stored as given, with no parsing or check in this class.
	 */
	private String tonePreListenAddress;
	private String toneType;
	/**
	 * Exposed as the property default through getDefault and setDefault, with no isDefault
	 * accessor; a new ToneInfo starts as false.
	 */
	private boolean isDefault;

	public String getToneID() {
		return toneID;
	}

	public void setToneID(String toneID) {
		this.toneID = toneID;
	}

	public String getToneName() {
		return toneName;
	}

	public void setToneName(String toneName) {
		this.toneName = toneName;
	}

	public String getSingerName() {
		return singerName;
	}

	public void setSingerName(String singerName) {
		this.singerName = singerName;
	}

	public String getToneValidDay() {
		return toneValidDay;
	}

	public void setToneValidDay(String toneValidDay) {
		this.toneValidDay = toneValidDay;
	}

	public String getToneNameLetter() {
		return toneNameLetter;
	}

	public void setToneNameLetter(String toneNameLetter) {
		this.toneNameLetter = toneNameLetter;
	}

	public String getSingerNameLetter() {
		return singerNameLetter;
	}

	public void setSingerNameLetter(String singerNameLetter) {
		this.singerNameLetter = singerNameLetter;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getInfo() {
		return info;
	}

	public void setInfo(String info) {
		this.info = info;
	}

	public String getTonePreListenAddress() {
		return tonePreListenAddress;
	}

	public void setTonePreListenAddress(String tonePreListenAddress) {
		this.tonePreListenAddress = tonePreListenAddress;
	}

	public String getToneType() {
		return toneType;
	}

	public void setToneType(String toneType) {
		this.toneType = toneType;
	}

	public boolean getDefault() {
		return isDefault;
	}

	public void setDefault(boolean isDefault) {
		this.isDefault = isDefault;
	}
}
