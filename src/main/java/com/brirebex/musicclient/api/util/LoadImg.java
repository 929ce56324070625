/*
 * Loads a bitmap on a background thread and fades it into the ImageView. It prefers the SD cache
 * entry under key, and otherwise downloads from url and saves it under key.
 */
package com.brirebex.musicclient.api.util;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brirebex.musicclient.util.SDCache;
import com.brirebex.musicclient.util.Utils;

public class LoadImg extends AsyncTask<Void, Void, Void> {
	private Bitmap bmp;
	String url = "";
	private ImageView img;
	private String key;
	private boolean isRound;

	public LoadImg(ImageView img, String url, String key, boolean isRound) {
		this.img = img;
		this.url = url;
		this.key = key;
		this.isRound = isRound;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		// Unlike LoadBannerImg, bmp is passed on even when it is null.
		Utils.fadeInDisplay(img, bmp);
	}

	@Override
	protected Void doInBackground(Void... params) {
		if (SDCache.getIntance().isExistImg(key)) {
			bmp = SDCache.getIntance().getBitmapFromSd(key);
		} else {
			bmp = Utils.getBitmapFormHttp(url);
			SDCache.getIntance().saveBitmapaToSd(bmp, key);
		}

		// Rounding runs after caching, so the cache keeps the unrounded image.
		if (isRound) {
			bmp = Utils.getRoundedCornerBitmap(bmp);
		}
		return null;
	}
}
