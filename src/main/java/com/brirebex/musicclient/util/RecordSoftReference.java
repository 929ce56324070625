/*
 * Process-wide singleton that caches Drawables decoded from raw resources in an LRU keyed by
 * resource id. Entry sizes are counted in bitmap bytes and capped at 8% of the app memory class.
 * getbitmapDrawable returns a cached entry or decodes, caches and returns a new one. After an
 * OutOfMemoryError it clears caches and returns null.
 */
package com.brirebex.musicclient.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.image.core.BitmapCommonUtils;
import com.brirebex.musicclient.image.core.LruMemoryCache;

import java.io.InputStream;

public class RecordSoftReference {

	private static RecordSoftReference rsr;

	/**
	 * With a 64 MB memory class the cap is 0.08 × 64 × 1024 × 1024, which rounds to 5368709 bytes.
	 */
	private int memorySize = Math.round(0.08f * DoresoApp.getInstance()
			.getMemoryClass() * 1024 * 1024f);

	private LruMemoryCache<Integer, Drawable> cache = new LruMemoryCache<Integer, Drawable>(
			memorySize) {
		@Override
		protected int sizeOf(Integer key, Drawable value) {
			// The cast holds because getbitmapDrawable only inserts BitmapDrawable values.
			return BitmapCommonUtils.getBitmapSize(((BitmapDrawable) value)
					.getBitmap());
		}

	};

	private RecordSoftReference() {
	}

	public static RecordSoftReference getInstance() {
		if (rsr == null) {
			rsr = new RecordSoftReference();
		}
		return rsr;
	}

	private void addCacheBitmap(Drawable d, Integer resId) {
		if (cache != null) {
			// An existing entry for the id is kept, not replaced.
			if (cache.get(resId) == null) {
				cache.put(resId, d);
			}
		}
	}

	private void cleanCache() {
		if (cache != null) {
			cache.evictAll();
		}
	}

	public Drawable getbitmapDrawable(int resId, Context context) {
		Drawable drawable = null;
		if (cache.get(resId) != null) {
			drawable = cache.get(resId);
		}
		if (drawable == null) {
			try {
				BitmapFactory.Options opt = new BitmapFactory.Options();
				// RGB_565 uses 2 bytes per pixel instead of 4, which halves each entry's cost
				// against the cap.
				opt.inPreferredConfig = Bitmap.Config.RGB_565;
				opt.inPurgeable = true;
				opt.inInputShareable = true;
				InputStream is = context.getResources().openRawResource(resId);
				Bitmap bitmap = BitmapFactory.decodeStream(is, null, opt);
				is.close();
				drawable = new BitmapDrawable(bitmap);
			} catch (OutOfMemoryError e) {
				System.gc();
				System.runFinalization();
				DoresoApp.getInstance().getFinalBitmap().clearMemoryCache();
				clear();
				Logger.e("OOM", "OOOMMMMM");
			} catch (Exception e) {

			}
			// Other failures, such as a missing resource, are swallowed, and the method returns
			// null.
			if (drawable != null) {
				addCacheBitmap(drawable, resId);
			}
		}
		return drawable;
	}

	private void clear() {
		cleanCache();
		System.gc();
		System.runFinalization();
	}

}
