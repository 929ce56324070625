/*
 * A mutable bean with no logic of its own: each of its ten fields is read and written only through
 * its paired accessor, with no validation or serialization.
 */
package com.brirebex.musicclient.api;

/**
 * One row of the history, unidentified, favourites or mylove tables.
 */
public class History {
	private long timeStamp;
	private int type;
	private long duration;
	private boolean success;
	/**
	 * The setter stores the caller's array itself and the getter hands that same array back, so
	 * edits made through either side change this row's data.
	 */
	private byte[] data;
	private String desc;
	private boolean mark;
	private String md5;
	private int date;
	/**
	 * An int flag, unlike success and mark, which are booleans; this class gives no meaning to its
	 * values.
	 */
	private int isUploading;

	public long getTimeStamp() {
		return timeStamp;
	}

	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public byte[] getData() {
		return data;
	}

	public void setData(byte[] data) {
		this.data = data;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public boolean isMark() {
		return mark;
	}

	public void setMark(boolean mark) {
		this.mark = mark;
	}

	public String getMd5() {
		return md5;
	}

	public void setMd5(String md5) {
		this.md5 = md5;
	}

	public int getDate() {
		return date;
	}

	public void setDate(int date) {
		this.date = date;
	}

	public int getIsUploading() {
		return isUploading;
	}

	public void setIsUploading(int isUploading) {
		this.isUploading = isUploading;
	}
}
