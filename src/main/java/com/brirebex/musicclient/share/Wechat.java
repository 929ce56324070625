/*
 * Compresses the thumbnail to PNG on a worker thread, posts "title - artist url" through SocialSdk
 * as "wechat" with an empty token, and shows a toast with the outcome on the UI thread.
 */
package com.brirebex.musicclient.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.widget.Toast;

import com.brirebex.musicclient.fkcg.R;

import java.io.ByteArrayOutputStream;

import org.json.JSONObject;

import social.SocialSdk;

/**
 * Sharing a track's page to WeChat with its cover as the thumbnail.
 */
public class Wechat {
	private final Context context;
	private final Bitmap thumb;

	public Wechat(Context context, Bitmap thumb) {
		this.context = context;
		this.thumb = thumb;
	}

	public void shareWeathat(final String url, final String title, final String artist) {
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... params) {
				byte[] picture = null;
				// Without a thumbnail, the post goes out with no picture.
				if (thumb != null) {
					ByteArrayOutputStream bytes = new ByteArrayOutputStream();
					thumb.compress(Bitmap.CompressFormat.PNG, 100, bytes);
					picture = bytes.toByteArray();
				}
				try {
					String reply = SocialSdk.post("wechat", "", title + " - " + artist + " " + url, picture);
					// Success only when the reply's "ret" is 0; a missing ret counts as -1, and an
					// unparsable reply or any exception counts as failure.
					return new JSONObject(reply).optInt("ret", -1) == 0;
				} catch (Exception e) {
					return false;
				}
			}

			@Override
			protected void onPostExecute(Boolean posted) {
				Toast.makeText(context, context.getResources().getString(
						posted ? R.string.share_success : R.string.share_nosuccess), Toast.LENGTH_SHORT).show();
			}
		}.execute();
	}
}
