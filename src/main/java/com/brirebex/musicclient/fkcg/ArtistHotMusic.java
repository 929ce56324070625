/*
 * Lists an artist's popular tracks, fetched from a web service, below a header showing the artist
 * name and photo. The artist comes from the "artist" intent extra. Each resume starts
 * GetHotListTask, which fetches JSON on a background thread, then on the UI thread parses it into
 * the tracks array and installs a HotListAdapter. Tapping a row opens SingleResultActivity for the
 * matching track, offset by one for the header row.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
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
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.api.impl.MusicTrackFunctions;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.thread.AsyncLoadImageTask;
import com.brirebex.musicclient.util.Utils;

import java.net.URLEncoder;

import org.json.JSONArray;

public class ArtistHotMusic extends Activity implements AdapterView.OnItemClickListener {

	private TextView artistname, nodata;
	private View header;
	private ListView hotlist;
	private String artist;
	private MusicTrack[] tracks;
	/**
	 * Holds the last raw response; a failed request leaves it empty.
	 */
	private String result = "";
	private ImageView artistbg, artistphoto;
	private Bitmap bitmap;
	private JSONArray jsonarray = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.artist_hot_music);
		artist = getIntent().getStringExtra("artist");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Runs on every resume, so returning to this screen fetches the list again.
		new GetHotListTask().execute();
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initView() {
		// Placeholder photo: the default image with rounded corners, shown until
		// AsyncLoadImageTask fills in the artist image.
		bitmap = ((BitmapDrawable) Utils.getDrawable(R.drawable.artist_hot_default, getApplicationContext())).getBitmap();
		bitmap = Utils.getRoundedCornerBitmap(bitmap);
		header = LayoutInflater.from(this).inflate(R.layout.headerview, null);
		artistname = (TextView) header.findViewById(R.id.hot_artist_name);
		artistname.setText(artist);
		artistbg = (ImageView) header.findViewById(R.id.hot_music_bg);
		artistbg.setBackgroundDrawable(Utils.getDrawable(R.drawable.hot_music_bg, getApplicationContext()));
		artistphoto = (ImageView) header.findViewById(R.id.hot_music_cover);
		artistphoto.setBackgroundDrawable(new BitmapDrawable(bitmap));
		AsyncLoadImageTask.disPlay(artistphoto, MusicHunterGet2ApiImpl.buildArtistImageUrl(artist));
		hotlist = (ListView) findViewById(R.id.hotlist);
		// The header is added before any adapter is set, which older list views require, and it
		// becomes position 0.
		hotlist.addHeaderView(header);
		nodata = (TextView) findViewById(R.id.hot_nodata);
		findViewById(R.id.hot_return).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Position 0 is the header, so position 1 opens tracks[0]; this listener is only set once
		// tracks has been filled.
		if (position != 0) {
			try {
				SingleResultActivity.launch(this, tracks[position - 1], 2, 1);
			} catch (Exception e) {
			}
		}
	}

	class GetHotListTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The no-data label is shown during loading with whatever text it currently holds.
			nodata.setVisibility(View.VISIBLE);
		}

		@Override
		protected String doInBackground(Void... params) {
			StringBuffer buffer = new StringBuffer();
			buffer.append("http://music.musicsite.example/app/music/artist_music?");
			// The artist is URL-encoded with the platform default charset.
			buffer.append("artist=").append(URLEncoder.encode(artist));
			String url = buffer.toString();
			Log.e("send", url);
			try {
				// A WSError gives an empty result, which onPostExecute treats as no music.
				result = Caller.doGet(url);
			} catch (WSError e1) {
				result = "";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// An empty response shows the no-hot-music text and keeps the label visible.
			if (TextUtils.isEmpty(result)) {
				nodata.setText(getResources().getString(R.string.nohotmusic));
				nodata.setVisibility(View.VISIBLE);
			} else {
				try {
					// The response is converted by Utils.UnicodeToGB2312 before parsing. Any
					// parse failure shows the same no-music message.
					jsonarray = new JSONArray(Utils.UnicodeToGB2312(result));
					// Only after a successful parse are the label hidden and the adapter and click
					// listener installed, so clicks cannot reach a null array.
					tracks = MusicTrackFunctions.getTracks(jsonarray);
					HotListAdapter adapter = new HotListAdapter(ArtistHotMusic.this, tracks);
					nodata.setVisibility(View.GONE);
					hotlist.setAdapter(adapter);
					hotlist.setOnItemClickListener(ArtistHotMusic.this);
				} catch (Exception e) {
					nodata.setText(getResources().getString(R.string.nohotmusic));
					nodata.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	class HotListAdapter extends BaseAdapter {
		private MusicTrack[] mTracks;
		private Context mContext;

		public HotListAdapter(Context c, MusicTrack[] mt) {
			this.mContext = c;
			mTracks = mt;
		}

		@Override
		public int getCount() {
			// Row count is the full array length; the header is extra and not counted here.
			return mTracks.length;
		}

		@Override
		public Object getItem(int arg0) {
			return mTracks[arg0];
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Rows are recycled: a new row inflates the layout and stores its two views in a
			// ViewHolder tag, and a reused row reads them back.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.hot_list_item, null);
				holder.num = (TextView) convertView.findViewById(R.id.hot_num);
				holder.title = (TextView) convertView.findViewById(R.id.hot_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Numbers are one-based, e.g. position 0 shows 1.
			holder.num.setText(String.valueOf(position + 1));
			holder.title.setText(mTracks[position].getTitle());
			return convertView;
		}
	}

	static class ViewHolder {
		TextView num;
		TextView title;
	}

}
