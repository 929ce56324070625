/*
 * disPlay starts one task per non-null URL; the download and rounding run on a worker thread, and
 * the fade-in runs on the UI thread.
 */
package com.brirebex.musicclient.thread;

import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.brirebex.musicclient.util.Utils;

/**
 * Loads an image from the network, rounds it and fades it into the view.
 */
public class AsyncLoadImageTask extends AsyncTask<String, Void, Bitmap> {
	private final ImageView imageView;

	private AsyncLoadImageTask(ImageView imageView) {
		this.imageView = imageView;
	}

	public static void disPlay(ImageView imageView, String url) {
		// A null URL starts no task and leaves the view as it is.
		if (url != null) {
			new AsyncLoadImageTask(imageView).execute(url);
		}
	}

	@Override
	protected Bitmap doInBackground(String... params) {
		return Utils.getRoundedCornerBitmap(Utils.getBitmapFormHttp(params[0]));
	}

	@Override
	protected void onPostExecute(Bitmap bitmap) {
		// A failed load leaves the view unchanged.
		if (bitmap != null) {
			Utils.fadeInDisplay(imageView, bitmap);
		}
	}
}
