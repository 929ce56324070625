/*
 * Shows a list of candidate tracks that arrive as a JSON array string in the "multi_" extra,
 * parsed into MusicTrack objects and displayed through an adapter capped at six rows. The first
 * row uses its own layout and frame, and the other rows share a second layout with a default album
 * image behind the cover. Tapping a row opens the single-result screen for that track. A new
 * intent delivered to a running instance replaces the list. Resume and pause are reported to the
 * analytics agent.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.api.impl.MusicTrackFunctions;
import com.brirebex.musicclient.util.Utils;

import org.json.JSONArray;

public class MultiResultActivity extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView multilist;
	private MultiAdapter adapter;
	/**
	 * Parsed tracks, shared by the adapter and onItemClick and replaced each time an intent is
	 * handled.
	 */
	private MusicTrack[] tracks;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multi_result);
		initView();
		handleIntent(getIntent());
	}

	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		multilist = (ListView) this.findViewById(R.id.multi_list);
		this.findViewById(R.id.multi_return).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
	}


	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	};

	/**
	 * A missing or empty extra leaves the current list untouched. A parse failure is caught and
	 * ignored, which also leaves the list as it was.
	 */
	private void handleIntent(Intent intent) {
		String multiJson = intent.getStringExtra("multi_");
		JSONArray jsonArrayTracks;
		try {
			if (!TextUtils.isEmpty(multiJson)) {
				jsonArrayTracks = new JSONArray(multiJson);
				tracks = MusicTrackFunctions.getTracks(jsonArrayTracks);
				adapter = new MultiAdapter(this, tracks);
				multilist.setAdapter(adapter);
				multilist.setOnItemClickListener(this);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Position indexes the same array the adapter shows, and getCount never exceeds its
		// length, so position stays inside tracks.
		SingleResultActivity.launch(this, tracks[position], 2, 1);
	}

	/**
	 * The two holder types have the same fields but keep view tags distinct per row type, so a
	 * recycled view is cast to the holder that matches its type.
	 */
	static class FirstHolder {
		ImageView cover_frame;
		ImageView cover;
		TextView title;
		TextView artist;
		TextView percent;
	}

	static class OtherHolder {
		ImageView cover_frame;
		ImageView cover;
		TextView title;
		TextView artist;
		TextView percent;
	}

	class MultiAdapter extends BaseAdapter {
		private Context mContext;
		private MusicTrack[] musics;
		private static final int FIRST = 0;
		private static final int OTHER = 1;

		public MultiAdapter(Context c, MusicTrack[] track) {
			mContext = c;
			musics = track;
		}

		public int getCount() {
			// Caps the list at six rows: with 10 tracks only the first six show, and with 3 tracks
			// all three show.
			return Math.min(musics.length, 6);
		}

		public Object getItem(int position) {
			return musics[position];
		}

		public long getItemId(int position) {
			// Every row reports id 0, and onItemClick relies on position instead.
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			// Row 0 gets FIRST and every other row gets OTHER. With getViewTypeCount returning 2,
			// the list recycles a row only into a view of the same type, which makes the holder
			// casts in getView hold.
			return position == 0 ? FIRST : OTHER;
		}

		@Override
		public int getViewTypeCount() {
			return 2;
		}

		/**
		 * Inflates and tags a new view when none is recycled, otherwise reads the holder back from
		 * the tag. It then binds title, artist, rating and cover according to the row's type.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			FirstHolder fholder = null;
			OtherHolder oholder = null;
			View view = convertView;
			int type = getItemViewType(position);
			if (view == null) {
				switch (type) {
				case FIRST:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.multi_result_item_first, null);
					fholder = new FirstHolder();
					fholder.cover_frame = (ImageView) view
							.findViewById(R.id.multi_cover_frame);
					fholder.cover = (ImageView) view
							.findViewById(R.id.multi_cover);
					fholder.title = (TextView) view
							.findViewById(R.id.multi_title);
					fholder.artist = (TextView) view
							.findViewById(R.id.multi_artist);
					fholder.percent = (TextView) view
							.findViewById(R.id.multi_percent);
					view.setTag(fholder);
					break;
				case OTHER:
					view = LayoutInflater.from(mContext).inflate(
							R.layout.multi_result_item, null);
					oholder = new OtherHolder();
					oholder.cover_frame = (ImageView) view
							.findViewById(R.id.multi_cover_frame);
					oholder.cover = (ImageView) view
							.findViewById(R.id.multi_cover);
					oholder.title = (TextView) view
							.findViewById(R.id.multi_title);
					oholder.artist = (TextView) view
							.findViewById(R.id.multi_artist);
					oholder.percent = (TextView) view
							.findViewById(R.id.multi_percent);
					view.setTag(oholder);
					break;
				}
			} else {
				switch (type) {
				case FIRST:
					fholder = (FirstHolder) view.getTag();
					break;
				case OTHER:
					oholder = (OtherHolder) view.getTag();
					break;
				}
			}

			switch (type) {
			case FIRST:
				fholder.title.setText(musics[position].getTitle());
				fholder.artist.setText(musics[position].getArtistName());
				// Appending an empty string turns the rating into text. Passing an int to setText
				// would be read as a resource id.
				fholder.percent.setText(musics[position].getRating() + "");
				fholder.cover_frame.setBackgroundDrawable(Utils.getDrawable(
						R.drawable.multi_item_first, MultiResultActivity.this
								.getApplicationContext()));
				DoresoApp
						.getInstance()
						.getFinalBitmap()
						.display(fholder.cover,
								MusicHunterGet2ApiImpl.buildImageUrl(musics[position].getUrl()));
				break;
			case OTHER:
				oholder.title.setText(musics[position].getTitle());
				oholder.artist.setText(musics[position].getArtistName());
				oholder.percent.setText(musics[position].getRating() + "");
				// The default album art is set as the background, separate from the cover image
				// that display loads below. The first row does not get this default.
				oholder.cover.setBackgroundDrawable(Utils.getDrawable(
						R.drawable.single_album_default,
						MultiResultActivity.this.getApplicationContext()));
				oholder.cover_frame.setBackgroundDrawable(Utils.getDrawable(
						R.drawable.multi_item_other, MultiResultActivity.this
								.getApplicationContext()));
				DoresoApp
						.getInstance()
						.getFinalBitmap()
						.display(oholder.cover,
								MusicHunterGet2ApiImpl.buildImageUrl(musics[position].getUrl()));
				break;
			}
			return view;
		}

	}
}
