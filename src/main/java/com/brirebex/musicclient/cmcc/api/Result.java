package com.brirebex.musicclient.cmcc.api;

/**
 * A ring-back service reply: its result code ("000000" is success) and message.
 */
public class Result {
	private String resCode;
	private String resMsg;

	public String getResCode() {
		return resCode;
	}

	public void setResCode(String resCode) {
		this.resCode = resCode;
	}

	public String getResMsg() {
		return resMsg;
	}

	public void setResMsg(String resMsg) {
		this.resMsg = resMsg;
	}
}
