/*
 * Shows artist details for the current track inside the single-result screen: the name, a photo
 * and a text description fetched from a web service. loadData derives a 32-character key from the
 * track URL and reloads only when that key changes. LoadInfoTask then requests the description
 * with the key and the first artist name. Tapping the hot label passes the first artist and the
 * track URL to the hosting activity through OnHotClickListener.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.interfaces.OnHotClickListener;

import java.net.URLEncoder;

public class ArtistInfoFragment extends BaseFragment {

	private TextView artistinfo, artistname, artisthot;
	private ImageView artistcover;
	private MusicTrack track;
	private OnHotClickListener mListener;

	/**
	 * Starting empty makes the first loadData with a non-empty key load the information.
	 */
	private String oldMd5 = "";
	private String newMd5 = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		track = (MusicTrack) getArguments().getSerializable("track");
		// Same key rule as loadData: the first 32 characters of a longer URL, otherwise the whole
		// URL.
		if (!TextUtils.isEmpty(track.getUrl())) {
			if (track.getUrl().length() > 32) {
				newMd5 = track.getUrl().substring(0, 32);
			} else {
				newMd5 = track.getUrl();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return getView(inflater);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity lacks the interface, mListener stays null and hot clicks do nothing.
			mListener = (OnHotClickListener) activity;
		} catch (Exception e) {
		}
	}

	private View getView(LayoutInflater inflater) {
		View view = inflater.inflate(R.layout.artistinfo, null);
		artistinfo = (TextView) view.findViewById(R.id.artistinfo);
		artistname = (TextView) view.findViewById(R.id.single_artist_name);
		artisthot = (TextView) view.findViewById(R.id.single_artist_hot);
		artisthot.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (mListener != null) {
					MobclickAgent.onEvent(getActivity(), "hotmusic");
					mListener.onHotClick(getArtistName(track.getArtistName()), track.getUrl());
				}
			}
		});
		artistcover = (ImageView) view.findViewById(R.id.single_artist_cover);
		return view;
	}

	@Override
	public void loadData(MusicTrack tk) {
		try {
			// A track with the same URL keeps the current object; an exception ends the update
			// silently.
			if (!tk.getUrl().equals(track.getUrl()))
				track = tk;

			if (!TextUtils.isEmpty(track.getUrl())) {
				if (track.getUrl().length() > 32) {
					newMd5 = track.getUrl().substring(0, 32);
				} else {
					newMd5 = track.getUrl();
				}
			} else {
				newMd5 = "";
			}
			if (!newMd5.equals(oldMd5)) {
				loadArtistInfomation();
				oldMd5 = newMd5;
			}
		} catch (Exception e) {
		}
	}

	private void loadArtistInfomation() {
		artistname.setText(track.getArtistName());
		DoresoApp.getInstance().getFinalBitmap().display(artistcover, MusicHunterGet2ApiImpl.buildArtistImageUrl(track.getArtistName()));
		new LoadInfoTask().execute();
	}

	class LoadInfoTask extends AsyncTask<Void, String, String> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The loading text stays until onPostExecute replaces it.
			artistinfo.setText(getResources().getString(R.string.musicloading));
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = "";
			StringBuffer buffer = new StringBuffer("http://music.musicsite.example/app/music/artist?md5=");
			buffer.append(newMd5);
			try {
				// The artist parameter is added only for a non-null name, and it carries only the
				// first artist.
				if (track.getArtistName() != null) {
					buffer.append("&artist=").append(URLEncoder.encode(getArtistName(track.getArtistName())));
				}
			} catch (Exception e) {
			}
			try {
				// A WSError leaves the result empty, which shows the no-information message.
				result = Caller.doGet(buffer.toString());
			} catch (WSError e) {
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (!TextUtils.isEmpty(result)) {
				artistinfo.setText(result);
			} else {
				// The view's resources, since the fragment may be detached by the time the reply comes.
				artistinfo.setText(artistinfo.getResources().getString(R.string.info_no) + track.getArtistName() + artistinfo.getResources().getString(R.string.info_noinfo));
			}
		}
	}

	/**
	 * Cuts at the first separator found, checked in this order: comma, full-width semicolon,
	 * semicolon, ampersand. Because the comma is tested first, "A;B,C" gives "A;B" rather than
	 * "A". "A & B" gives "A " with its space kept, and null or empty gives an empty string.
	 */
	private String getArtistName(String artist) {
		if (TextUtils.isEmpty(artist)) {
			artist = "";
		} else if (artist.contains(",")) {
			int index = artist.indexOf(",");
			artist = artist.substring(0, index);
		} else if (artist.contains("；")) {
			int index = artist.indexOf("；");
			artist = artist.substring(0, index);
		} else if (artist.contains(";")) {
			int index = artist.indexOf(";");
			artist = artist.substring(0, index);
		} else if (artist.contains("&")) {
			int index = artist.indexOf("&");
			artist = artist.substring(0, index);
		}
		return artist;
	}

}
