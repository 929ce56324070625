/*
 * Singleton that manages an image cache directory named /Doreso/image/ on external storage. Each
 * file is named md5 plus ".png.image". Bitmaps are saved only when at least 10 MB is free.
 * updateFileTime refreshes a file's age, and removeExpiredCache deletes files older than 30 whole
 * days.
 */
package com.brirebex.musicclient.util;

import android.graphics.Bitmap;
import android.os.Environment;
import android.os.StatFs;

import com.brirebex.musicclient.fkcg.DoresoApp;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class SDCache {
	private static final int DATA = 30;
	private static final int FREE_SD_SPACE_NEEDED_TO_CACHE = 10;
	private static SDCache sd;
	private String FILENAME = "/Doreso/image/";

	/**
	 * Resolved once, when the singleton is created.
	 */
	private File imagepath = new File(Environment.getExternalStorageDirectory()
			+ FILENAME);

	public static SDCache getIntance() {
		if (sd == null) {
			sd = new SDCache();
		}
		return sd;
	}

	public boolean isExistSD() {

		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public String getPath() {
		String path = Environment.getExternalStorageDirectory().getPath()
				+ FILENAME;
		return path;
	}

	public int freeSpaceOnSd() {
		String sdcard = Environment.getExternalStorageDirectory().getPath();
		StatFs stat = new StatFs(sdcard);
		// Converts bytes to whole megabytes; for example 2560 blocks of 4096 bytes is 10485760
		// bytes, which is 10 MB.
		double sdFreeMB = ((double) stat.getAvailableBlocks() * (double) stat
				.getBlockSize()) / 1024;
		sdFreeMB = sdFreeMB / 1024;
		return (int) sdFreeMB;
	}

	public Bitmap getBitmapFromSd(String md5) {
		return Utils.getBitmapFromSd(DoresoApp.getInstance().getSDCache().getPath() + "/" + md5 + ".png.image");
	}

	public boolean isExistImg(String md5) {
		File file = new File(imagepath.getPath(), md5 + ".png.image");
		return file.exists();
	}

	public void saveBitmapaToSd(Bitmap bm, String md5) {
		String filename = md5 + ".png.image";
		File bmp = new File(imagepath.getPath(), filename);
		if (bm != null) {
			// Below 10 MB free, the bitmap is silently not written.
			if (FREE_SD_SPACE_NEEDED_TO_CACHE <= freeSpaceOnSd()) {

				if (!imagepath.exists()) {
					try {
						imagepath.mkdirs();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				if (!bmp.exists()) {
					try {
						bmp.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileOutputStream outStream;
				try {
					outStream = new FileOutputStream(bmp);
					// The content is JPEG at quality 50 whatever the extension; an existing file
					// is overwritten, and write errors are ignored.
					bm.compress(Bitmap.CompressFormat.JPEG, 50, outStream);
					outStream.flush();
					outStream.close();
				} catch (FileNotFoundException e) {
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Touching a file resets its age, so removeExpiredCache keeps it longer.
	 */
	public void updateFileTime(String filepathString) {
		File file = new File(filepathString);
		long newModifiedTime = System.currentTimeMillis();
		file.setLastModified(newModifiedTime);
	}

	public void removeExpiredCache() {
		File file = new File(imagepath.getPath());
		File[] files = file.listFiles();
		// listFiles returns null when the directory does not exist.
		if (files == null) {
			return;
		}
		long curTime = System.currentTimeMillis();
		for (int i = 0; i < files.length; i++) {
			long lastmodify = files[i].lastModified();
			// Integer division truncates to whole days, so 30 days and 23 hours counts as 30 and
			// is kept; only 31 or more is deleted.
			double day = (curTime - lastmodify) / 1000 / 60 / 60 / 24;
			if ((int) day > DATA) {
				files[i].delete();
			}
		}
	}

	public static void removeImage(String path) {
		if (path != null) {
			File file = new File(path);
			if (file.exists()) {
				file.delete();
			}
		}
	}

}
