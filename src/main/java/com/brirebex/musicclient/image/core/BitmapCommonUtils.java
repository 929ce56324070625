package com.brirebex.musicclient.image.core;

import android.graphics.Bitmap;

public class BitmapCommonUtils {
	/**
	 * The bytes the bitmap's pixels take.
	 */
	public static int getBitmapSize(Bitmap bitmap) {
		return bitmap.getRowBytes() * bitmap.getHeight();
	}
}
