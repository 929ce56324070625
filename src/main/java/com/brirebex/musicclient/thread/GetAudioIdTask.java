/*
 * Sets a downloaded audio file as the default ringtone off the main thread. doInBackground looks
 * the path up in the media store, and when that finds nothing it inserts a row and fills it
 * through copy. It then points the ringtone setting at that row's URI, and onPostExecute turns the
 * boolean outcome into a toast.
 */
package com.brirebex.musicclient.thread;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.widget.Toast;

import com.brirebex.musicclient.fkcg.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Finds a downloaded file's audio id in the media store (adding a copy of the file when the store
 * lacks it) and makes it the phone's ringtone.
 */
public class GetAudioIdTask extends AsyncTask<String, Void, Boolean> {
	private final Context context;

	public GetAudioIdTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		// params[0] is the file's path; a missing file returns false before any media store call,
		// which onPostExecute reports with R.string.nofile.
		File file = new File(params[0]);
		if (!file.exists()) {
			return false;
		}
		Uri media = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
		// -1 survives when no row has this path in its DATA column, and that sends control to the
		// insert branch below.
		long audioId = -1;
		Cursor cursor = context.getContentResolver().query(media, new String[] { MediaStore.Audio.Media._ID },
				MediaStore.Audio.Media.DATA + " = ?", new String[] { file.getPath() }, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				audioId = cursor.getLong(0);
			}
			cursor.close();
		}
		Uri uri;
		if (audioId >= 0) {
			uri = ContentUris.withAppendedId(media, audioId);
		} else {
			// The store names the new item's file itself, so the download is copied into it.
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DISPLAY_NAME, file.getName());
			values.put(MediaStore.Audio.Media.TITLE, file.getName());
			// The MIME type is fixed at audio/mpeg whatever the file's extension.
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			uri = context.getContentResolver().insert(media, values);
			// A null insert or a failed copy returns false, so the ringtone setting is only
			// changed once the row's file has been written.
			if (uri == null || !copy(file, uri)) {
				return false;
			}
		}
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
		return true;
	}

	/**
	 * Streams the file into the row's output in 8192-byte chunks; any IOException on the way
	 * returns false.
	 */
	private boolean copy(File file, Uri uri) {
		try {
			InputStream in = new FileInputStream(file);
			OutputStream out = context.getContentResolver().openOutputStream(uri);
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			in.close();
			out.close();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	@Override
	protected void onPostExecute(Boolean done) {
		Toast.makeText(context, context.getResources().getString(done ? R.string.setsongtoring : R.string.nofile),
				Toast.LENGTH_SHORT).show();
	}
}
