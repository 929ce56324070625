package com.brirebex.musicclient.util;

import android.graphics.Bitmap;

import java.util.WeakHashMap;

/**
 * Bitmaps by key, held only while something else still refers to them.
 */
public class ImageCache extends WeakHashMap<String, Bitmap> {
	private static final long serialVersionUID = 1L;
}
