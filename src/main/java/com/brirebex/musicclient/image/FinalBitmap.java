/*
 * display first checks an LRU memory cache keyed by url. On a miss, a fixed thread pool fetches
 * the file into the cache folder if it is not already there, decodes it shrunk by powers of two
 * until its longer side fits config's max side, caches the bitmap and posts it to the main thread.
 * The wanted map records the last url asked for each view, and a result is dropped once its view
 * has been asked for another url.
 */
package com.brirebex.musicclient.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;

import com.brirebex.musicclient.image.core.BitmapCommonUtils;
import com.brirebex.musicclient.image.core.BitmapDisplayConfig;
import com.brirebex.musicclient.image.core.LruMemoryCache;
import com.brirebex.musicclient.image.display.Displayer;
import com.brirebex.musicclient.image.download.Downloader;
import com.brirebex.musicclient.util.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads images from the network into views, keeping them in a memory cache and in files under
 * the disk cache folder. A view shows only the last url asked for it.
 */
public class FinalBitmap {
	private final File cacheDir;
	private final LruMemoryCache<String, Bitmap> memory;
	private final ExecutorService pool;
	private final Handler main = new Handler(Looper.getMainLooper());
	/**
	 * Weak keys let a discarded view drop out of the map on its own; entries are read on the main
	 * thread when a load finishes.
	 */
	private final Map<View, String> wanted = new WeakHashMap<View, String>();
	private final BitmapDisplayConfig config = new BitmapDisplayConfig(800);

	/**
	 * Copies the HTTP body into the given stream. A status of 400 or above, or an IOException,
	 * gives false, and load then deletes the partial file.
	 */
	private final Downloader downloader = new Downloader() {
		@Override
		public boolean downloadToLocalStreamByUrl(String url, OutputStream outputStream) {
			try {
				HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
				conn.setConnectTimeout(10000);
				conn.setReadTimeout(20000);
				if (conn.getResponseCode() >= 400) {
					return false;
				}
				InputStream in = conn.getInputStream();
				byte[] buffer = new byte[4096];
				int len;
				while ((len = in.read(buffer)) != -1) {
					outputStream.write(buffer, 0, len);
				}
				in.close();
				return true;
			} catch (IOException e) {
				return false;
			}
		}
	};

	private final Displayer displayer = new Displayer() {
		@Override
		public void loadCompletedisplay(ImageView imageView, Bitmap bitmap, BitmapDisplayConfig displayConfig) {
			imageView.setImageBitmap(bitmap);
		}

		@Override
		public void loadFailDisplay(ImageView imageView, Bitmap bitmap) {
			// display passes null on failure, so a failed load leaves the view's current image
			// unchanged.
			if (bitmap != null) {
				imageView.setImageBitmap(bitmap);
			}
		}
	};

	private FinalBitmap(String dir, int memoryBytes, int threads) {
		cacheDir = new File(dir);
		memory = new LruMemoryCache<String, Bitmap>(memoryBytes) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Entries are weighed in bytes, so the limit passed to the constructor is a byte
				// budget.
				return BitmapCommonUtils.getBitmapSize(value);
			}
		};
		pool = Executors.newFixedThreadPool(threads);
	}

	/**
	 * memoryShare is the part of the app's memory class the memory cache may take.
	 */
	public static FinalBitmap create(Context context, String dir, float memoryShare, int threads) {
		android.app.ActivityManager am = (android.app.ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		// For example, memoryShare 0.125 with a memory class of 64 gives round(0.125 × 64 ×
		// 1048576) = 8388608 bytes, which is 8 MB.
		return new FinalBitmap(dir, Math.round(memoryShare * am.getMemoryClass() * 1024 * 1024), threads);
	}

	/**
	 * Shows the image at url in the view: an ImageView's image, any other view's background. A
	 * null url shows nothing.
	 */
	public void display(final View view, final String url) {
		if (url == null) {
			return;
		}
		// Recorded before the cache check, so a later call for the same view wins even while an
		// earlier load is still running.
		wanted.put(view, url);
		Bitmap cached = memory.get(url);
		if (cached != null) {
			show(view, cached);
			return;
		}
		pool.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(url);
				main.post(new Runnable() {
					@Override
					public void run() {
						// The view was asked for another url while this one loaded; showing this
						// bitmap would overwrite the newer image.
						if (!url.equals(wanted.get(view))) {
							return;
						}
						if (bitmap == null) {
							if (view instanceof ImageView) {
								displayer.loadFailDisplay((ImageView) view, null);
							}
						} else {
							show(view, bitmap);
						}
					}
				});
			}
		});
	}

	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			displayer.loadCompletedisplay((ImageView) view, bitmap, config);
		} else {
			view.setBackgroundDrawable(new BitmapDrawable(view.getResources(), bitmap));
		}
	}

	private Bitmap load(String url) {
		String key = Utils.getMd5fromUrl(url);
		// The file is named key + ".0", or the hex of url.hashCode() when getMd5fromUrl returns an
		// empty string; either way one url always maps to the same file.
		File file = new File(cacheDir, key.length() == 0 ? Integer.toHexString(url.hashCode()) : key + ".0");
		if (!file.exists()) {
			cacheDir.mkdirs();
			// The download goes to a .part file that is renamed only after a complete, successful
			// copy, so an interrupted fetch never leaves a file that looks cached.
			File part = new File(cacheDir, file.getName() + ".part");
			try {
				OutputStream out = new FileOutputStream(part);
				boolean ok = downloader.downloadToLocalStreamByUrl(url, out);
				out.close();
				if (!ok || !part.renameTo(file)) {
					part.delete();
					return null;
				}
			} catch (IOException e) {
				part.delete();
				return null;
			}
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), bounds);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Doubles inSampleSize until the longer side divided by it fits the max side. For example,
		// 3000×2000 with a max of 800 goes from 1 to 2 (1500) to 4 (750), decoding at about
		// 750×500.
		while (Math.max(bounds.outWidth, bounds.outHeight) / options.inSampleSize > config.getMaxSide()) {
			options.inSampleSize *= 2;
		}
		Bitmap bitmap = BitmapFactory.decodeFile(file.getPath(), options);
		if (bitmap != null) {
			memory.put(url, bitmap);
		}
		return bitmap;
	}

	public void clearMemoryCache() {
		memory.evictAll();
	}

	/**
	 * Empties the memory cache and deletes the cached files.
	 */
	public void clearCache() {
		clearMemoryCache();
		// listFiles returns null when the folder does not exist. Only files directly in the folder
		// are deleted.
		File[] files = cacheDir.listFiles();
		if (files != null) {
			for (File f : files) {
				f.delete();
			}
		}
	}
}
