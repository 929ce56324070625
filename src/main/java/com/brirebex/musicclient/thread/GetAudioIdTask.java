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

/**
 * Finds a downloaded file's audio id in the media store (adding the file when the store lacks it)
 * and makes it the phone's ringtone.
 */
public class GetAudioIdTask extends AsyncTask<String, Void, Boolean> {
	private final Context context;

	public GetAudioIdTask(Context context) {
		this.context = context;
	}

	@Override
	protected Boolean doInBackground(String... params) {
		File file = new File(params[0]);
		if (!file.exists()) {
			return false;
		}
		Uri media = MediaStore.Audio.Media.getContentUriForPath(file.getPath());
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
			ContentValues values = new ContentValues();
			values.put(MediaStore.Audio.Media.DATA, file.getPath());
			values.put(MediaStore.Audio.Media.TITLE, file.getName());
			values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
			values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
			uri = context.getContentResolver().insert(media, values);
		}
		if (uri == null) {
			return false;
		}
		RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, uri);
		return true;
	}

	@Override
	protected void onPostExecute(Boolean done) {
		Toast.makeText(context, context.getResources().getString(done ? R.string.setsongtoring : R.string.nofile),
				Toast.LENGTH_SHORT).show();
	}
}
