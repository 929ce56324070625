/*
 * Response holding a list of ToneInfo, plus the result code and message inherited from Result.
 * toString prints all three.
 */
package com.brirebex.musicclient.cmcc.api;

import java.util.List;

public class CrbtListRsp extends Result{

	private List<ToneInfo> toneInfos;

	public List<ToneInfo> getToneInfos() {
		return toneInfos;
	}

	public void setToneInfos(List<ToneInfo> toneInfos) {
		this.toneInfos = toneInfos;
	}

	@Override
	public String toString() {
		return "CrbtListRsp [toneInfos=" + toneInfos + ", getResCode()="
				+ getResCode() + ", getResMsg()=" + getResMsg() + "]";
	}
	
	
}
