/*
 * Downloads the text at the constructor's URL off the main thread. Any parameters passed to
 * execute are ignored. A WSError yields "" instead of a failure, and onPostExecute adds no
 * handling.
 */
package com.brirebex.musicclient.util;

import android.os.AsyncTask;

import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.util.Caller;

public class GetTracksAsync extends AsyncTask<String, Void, String> {
	private String url;

	public GetTracksAsync(String url) {
		this.url = url;
	}

	private MusicTrack[] tracks;

	@Override
	protected String doInBackground(String... params) {
		String info = "";
		try {
			info = Caller.doGet(url);
		} catch (WSError e) {
			e.printStackTrace();
		}
		return info;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
	}

}
