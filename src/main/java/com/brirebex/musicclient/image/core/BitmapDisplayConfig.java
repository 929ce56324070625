package com.brirebex.musicclient.image.core;

/**
 * How large a loaded image is decoded: no side larger than maxSide pixels.
 */
public class BitmapDisplayConfig {
	private int maxSide;

	public BitmapDisplayConfig(int maxSide) {
		this.maxSide = maxSide;
	}

	public int getMaxSide() {
		return maxSide;
	}
}
