package com.brirebex.musicclient.cmcc.api;

/**
 * The reply to the ring-back open check: the monthly price, the service's description and the
 * user's mobile number.
 */
public class CrbtOpenCheckRsp extends Result {
	private String price;
	private String description;
	private String mobile;

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
