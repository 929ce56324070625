package com.brirebex.musicclient.cmcc.api;

/**
 * The reply to a ring-back pre-listen: the tone's stream, price, expiry date and the user's
 * mobile number.
 */
public class CrbtPrelistenRsp extends Result {
	private String streamUrl;
	private String price;
	private String invalidDate;
	private String mobile;

	public String getStreamUrl() {
		return streamUrl;
	}

	public void setStreamUrl(String streamUrl) {
		this.streamUrl = streamUrl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

	public String getInvalidDate() {
		return invalidDate;
	}

	public void setInvalidDate(String invalidDate) {
		this.invalidDate = invalidDate;
	}

	public String getMobile() {
		return mobile;
	}

	public void setMobile(String mobile) {
		this.mobile = mobile;
	}
}
