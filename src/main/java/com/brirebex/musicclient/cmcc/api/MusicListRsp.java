/*
 * Response holding a list of MusicInfo and a counter, plus the code and message inherited from
 * Result. toString prints all four.
 */
package com.brirebex.musicclient.cmcc.api;

import java.util.List;

public class MusicListRsp extends Result{
	
	/**
	 * Kept as raw text; nothing here parses it as a number.
	 */
	private String resCounter;
	private List<MusicInfo> musics;
	public String getResCounter() {
		return resCounter;
	}
	public void setResCounter(String resCounter) {
		this.resCounter = resCounter;
	}
	public List<MusicInfo> getMusics() {
		return musics;
	}
	public void setMusics(List<MusicInfo> musics) {
		this.musics = musics;
	}
	@Override
	public String toString() {
		return "MusicListRsp [resCounter=" + resCounter + ", musics=" + musics
				+ ", getResCode()=" + getResCode() + ", getResMsg()="
				+ getResMsg() + "]";
	}

	
}
