/*
 * Shows the current track's album cover inside the single-result screen and lets the user mark the
 * track as a favourite. The track comes from the "track" argument, and the first 32 characters of
 * its URL form the key used for the cover image, the favourite lookup and the server report.
 * loadData recomputes that key when the host passes a track and reloads only when the key changes.
 * Cover clicks go to the hosting activity through OnAlbumCoverClickListener, and a background
 * QueryTask picks the mark background from the local database.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.db.SQLiteDatebase;
import com.brirebex.musicclient.interfaces.OnAlbumCoverClickListener;
import com.brirebex.musicclient.interfaces.OnTimeRefreshListener;
import com.brirebex.musicclient.util.Utils;

public class AlbumCoverFragment extends BaseFragment implements OnTimeRefreshListener, View.OnClickListener {

	private ImageView cover, card, cover_bg;
	private FrameLayout coverlayout;
	private TextView curTime, tips;
	private Button mark;
	private MusicTrack track;
	private OnAlbumCoverClickListener mListener;
	private Animation cardout;

	/**
	 * Key last loaded; it starts empty, so the first loadData with a non-empty key always triggers
	 * a load.
	 */
	private String oldMd5 = "";
	private String newMd5 = "";

	private SharedPreferences preference;
	private SharedPreferences.Editor editor;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Hands this fragment to SingleResultActivity as its time listener; onTimeChange then
		// writes the received text into curTime.
		SingleResultActivity.setOnTimeRefreshListener(this);
		track = (MusicTrack) getArguments().getSerializable("track");
		// Key rule: a URL longer than 32 characters is cut to its first 32, e.g. a 40-character
		// URL keeps characters 0 to 31; a shorter URL is kept whole, which later blocks
		// favouriting.
		if (!TextUtils.isEmpty(track.getUrl())) {
			if (track.getUrl().length() > 32) {
				newMd5 = track.getUrl().substring(0, 32);
			} else {
				newMd5 = track.getUrl();
			}
		}
		cardout = AnimationUtils.loadAnimation(getActivity(), R.anim.album_card_rotate_out);
		// gudgeFirst runs here, before onCreateView, so the tips check there already sees the
		// stored first-run value.
		if (Doreso.SINGLE) {
			gudgeFirst();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.albumcover, null);
		tips = (TextView) view.findViewById(R.id.first_tips);
		if (Doreso.SINGLE) {
			tips.setVisibility(View.VISIBLE);
		}
		cover = (ImageView) view.findViewById(R.id.album_cover);
		cover.setBackgroundDrawable(Utils.getDrawable(R.drawable.single_album_default, getActivity()));
		card = (ImageView) view.findViewById(R.id.album_card);
		card.setImageDrawable(Utils.getDrawable(R.drawable.single_album_card, getActivity()));
		cover_bg = (ImageView) view.findViewById(R.id.album_bg);
		cover_bg.setBackgroundDrawable(Utils.getDrawable(R.drawable.single_album_bg_mark, getActivity()));
		curTime = (TextView) view.findViewById(R.id.single_time);
		coverlayout = (FrameLayout) view.findViewById(R.id.album_cover_layout);
		coverlayout.setOnClickListener(this);
		mark = (Button) view.findViewById(R.id.single_album_mark);
		mark.setOnClickListener(this);
		card.startAnimation(cardout);
		loadData(track);
		return view;
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.album_cover_layout:
			if (mListener != null) {
				mListener.onCoverClick();
				if (tips.getVisibility() == View.VISIBLE) {
					tips.setVisibility(View.GONE);
				}
			}
			break;
		case R.id.single_album_mark:
			MobclickAgent.onEvent(getActivity(), "single_mark");
			addOrRemoveFavorite();
			break;
		}
	}

	/**
	 * Reads the stored flag, defaulting to true, into Doreso.SINGLE and then stores false, so once
	 * the flag is written later calls set Doreso.SINGLE to false and the tip stays hidden.
	 */
	private void gudgeFirst() {
		preference = getActivity().getSharedPreferences("single_first", Context.MODE_PRIVATE);
		editor = preference.edit();
		Doreso.SINGLE = preference.getBoolean("single", true);
		editor.putBoolean("single", false);
		editor.commit();
	}

	private void addOrRemoveFavorite() {
		// Without a login name nothing is changed; the user is sent to LoginActivity with the
		// track and a favourite origin.
		if (TextUtils.isEmpty(Doreso.Login_name)) {
			Intent intent = new Intent(getActivity(), LoginActivity.class);
			intent.putExtra("track", track);
			intent.putExtra("from", "favourite");
			startActivity(intent);
		} else {
			// Keys shorter than 32 characters, including the empty key, cannot be favourited.
			if (newMd5.length() < 32)
				return;
			// Toggles the favourite. An existing one is deleted and the mark background restored;
			// otherwise the track is stored and the nomark background set, matching what QueryTask
			// picks. Either way the change is reported to the server with its action word.
			if (DoresoApp.getInstance().isFavoriteExistViaMd5(newMd5)) {
				DoresoApp.getInstance().deleteFavorite(newMd5);
				cover_bg.setBackgroundDrawable(Utils.getDrawable(R.drawable.single_album_bg_mark, getActivity()));
				Toast.makeText(getActivity(), getResources().getString(R.string.single_deletesuccess), Toast.LENGTH_SHORT).show();
				Utils.oauthSendToServer(getActivity(), "cancel", newMd5, DoresoApp.handler_getFavouriteResult, 1);
			} else {
				DoresoApp.getInstance().addToFavorite(1, true, Utils.buildData(track).getBytes(), track.getTitle(), 0L, true, newMd5,
						Utils.getCurrentTime());
				cover_bg.setBackgroundDrawable(Utils.getDrawable(R.drawable.single_album_bg_nomark, getActivity()));
				Toast.makeText(getActivity(), getResources().getString(R.string.single_addsuccess), Toast.LENGTH_SHORT).show();
				Utils.oauthSendToServer(getActivity(), "favor", newMd5, DoresoApp.handler_getFavouriteResult, 2);
			}
		}
	}

	@Override
	public void loadData(MusicTrack tk) {
		try {
			// A track whose URL matches the current one is not replaced; an exception, such as
			// from a null track or URL, ends the update silently.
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
			// Cover and favourite state reload only when the key changes, so repeated calls with
			// the same track do no work.
			if (!newMd5.equals(oldMd5)) {
				loadAlbumCover();
				oldMd5 = newMd5;
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		try {
			// If the activity does not implement the interface, mListener stays null and cover
			// clicks are ignored.
			mListener = (OnAlbumCoverClickListener) activity;
		} catch (Exception e) {
		}
	}

	@Override
	public void onTimeChange(String time) {
		curTime.setText(time);
	}

	private void loadAlbumCover() {
		DoresoApp.getInstance().getFinalBitmap().display(cover, MusicHunterGet2ApiImpl.buildImageUrl(newMd5));
		new QueryTask(getActivity()).execute();
	}

	class QueryTask extends AsyncTask<Void, Integer, Integer> {
		private SQLiteDatebase mDatabase;

		public QueryTask(Context context) {
			mDatabase = new SQLiteDatebase(context);
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs off the UI thread; a stored favourite maps to the nomark drawable and anything
			// else to mark.
			return mDatabase.isFavoriteExistViaMd5(newMd5) ? R.drawable.single_album_bg_nomark : R.drawable.single_album_bg_mark;
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			// The view's context, since the fragment may be detached by the time the query ends.
			cover_bg.setBackgroundDrawable(Utils.getDrawable(result, cover_bg.getContext()));
			// The database opened in the constructor is closed here, after the result has been
			// applied.
			mDatabase.close();
		}
	}

}
