/*
 * Holds a license's id, url and image. LicenseBuilder builds it from JSON, where id and url are
 * required keys and image is optional.
 */
package com.brirebex.musicclient.api;

public class License {
	private int id;
	private String url;
	private String image;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}
}
