/*
 * Shows the user's downloads in a two-page ViewPager, with completed jobs on page 0 and queued
 * jobs on page 1; radio buttons and page-change callbacks keep the selected tab and the page in
 * step. Both lists come from the app-wide download manager. While resumed, the activity is
 * registered as its observer, and each change goes through a Handler that reloads both lists and
 * redraws them. A one-second repeating task refreshes progress while jobs are queued, and it stops
 * on pause or when the queue empties. Long-pressing a completed row, or tapping its arrow, opens a
 * popup that sets the track as ringtone, shares it or deletes it, acting on the remembered index
 * curPosition.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.adapter.MyPagerAdapter;
import com.brirebex.musicclient.api.PlaylistEntry;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.thread.GetAudioIdTask;
import com.brirebex.musicclient.util.Utils;
import com.brirebex.musicclient.util.download.DownloadHelper;
import com.brirebex.musicclient.util.download.DownloadJob;
import com.brirebex.musicclient.util.download.DownloadManager;
import com.brirebex.musicclient.util.download.DownloadObserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements DownloadObserver so the manager can push changes, and handles long presses on the
 * completed list directly.
 */
public class MyDownloadActivity extends Activity implements DownloadObserver, OnItemLongClickListener {

	private RadioButton rb_downloaded, rb_downloading;
	private ImageView img_allows;
	private View headview;

	private TextView title;
	private PopupWindow more_info;

	private ViewPager viewpager;
	private List<View> views;
	private MyPagerAdapter pageradapter;

	/**
	 * Completed and queued jobs as returned by the manager; the change handler replaces both
	 * references on every notification.
	 */
	private ArrayList<DownloadJob> jobs_ed, jobs_ing;
	private MyDownloadedAdapter ed_adapter;
	private MyDownloadingAdapter ing_adapter;
	private ListView downloaded, downloading;

	/**
	 * Overlay shown while the popup is open and hidden again by the popup's dismiss listener.
	 */
	private Button cover;

	private DownloadManager mDownloadManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.mydownload);

		// The job lists are fetched before initviews because both adapters are constructed around
		// these list objects.
		mDownloadManager = DoresoApp.getInstance().getDownloadManager();
		jobs_ed = mDownloadManager.getCompletedDownloads();
		jobs_ing = mDownloadManager.getQueuedDownloads();
		initviews();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The popup and its title view are built here, so showMoreInfo depends on onResume having
		// run first.
		initMoreInfoWindow();
		mDownloadManager.registerDownloadObserver(this);
		// Polling starts only if something is queued at resume time; the change handler can stop
		// the timer but never starts it.
		if (jobs_ing.size() != 0)
			mHandler.postDelayed(mUpdateTimeTask, 1000);
		// Any exception while reading the selected track or showing the floating window is
		// swallowed, so the screen still opens without it.
		try {
			DoresoApp.getInstance().showFloatWindow(
					Utils.wrapEntry(DoresoApp.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedTrack()));
		} catch (Exception localException) {
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
		// Pairs with onResume so no timer ticks or manager callbacks reach the activity while it
		// is in the background.
		mHandler.removeCallbacks(mUpdateTimeTask);
		mDownloadManager.deregisterDownloadObserver(this);
	}

	private Handler mHandler = new Handler();
	// Refreshes the download progress once a second
	private final Runnable mUpdateTimeTask = new Runnable() {
		@Override
		public void run() {
			refreshProcess();
			mHandler.postDelayed(this, 1000);
		}
	};

	/**
	 * Rebinding the queued rows makes each one reread its job's progress, state and downloaded
	 * size.
	 */
	protected void refreshProcess() {
		ing_adapter.notifyDataSetChanged();
	}

	/**
	 * Index into jobs_ed of the row whose popup was opened; setRingtone, share and delete read it
	 * after the popup closes.
	 */
	private int curPosition = 0;

	/**
	 * Takes a jobs_ed index, not a ListView position: the long-press path subtracts the header
	 * row, and the row's arrow button passes the adapter position, which already matches.
	 */
	private void showMoreInfo(int position) {
		cover.setVisibility(View.VISIBLE);
		curPosition = position;
		title.setText(jobs_ed.get(position).getPlaylistEntry().getTrack().getName());
		more_info.showAtLocation(viewpager, Gravity.CENTER, 0, 0);
	}

	private void initMoreInfoWindow() {
		View view = getLayoutInflater().inflate(R.layout.mylove_pop, null);
		title = (TextView) view.findViewById(R.id.mylove_pop_text_songname);
		ImageView ringtoneicon = (ImageView) view.findViewById(R.id.mylove_download_icon);
		TextView ringtonetext = (TextView) view.findViewById(R.id.mylove_download_text);
		ringtoneicon.setBackgroundResource(R.drawable.mylove_setringtone);
		ringtonetext.setText(getResources().getString(R.string.ring));

		view.findViewById(R.id.mylove_item_btn_downloaded).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				more_info.dismiss();
				setRingtone();
			}
		});
		view.findViewById(R.id.mylove_item_btn_share).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				more_info.dismiss();
				share();
			}
		});
		view.findViewById(R.id.mylove_item_btn_del).setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				more_info.dismiss();
				delete();
			}
		});

		// The last argument makes the popup focusable, so it takes touches and back presses while
		// shown.
		more_info = new PopupWindow(view, LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT, true);
		more_info.setOnDismissListener(new OnDismissListener() {
			public void onDismiss() {
				cover.setVisibility(View.GONE);
			}
		});
		// 0x000000 has zero alpha, so the background is transparent; a background drawable is what
		// lets a PopupWindow close on outside touches on older Android releases.
		ColorDrawable drawable = new ColorDrawable(0x000000);
		more_info.setBackgroundDrawable(drawable);
		more_info.setContentView(view);
		more_info.setOutsideTouchable(true);
	}

	/**
	 * If the manager has no stored path for the entry, a toast is shown. Otherwise the full file
	 * path is built from the job's destination folder and its format-based file name and handed to
	 * GetAudioIdTask.
	 */
	private void setRingtone() {
		if (TextUtils.isEmpty(DoresoApp.getInstance().getDownloadManager().getTrackPath(jobs_ed.get(curPosition).getPlaylistEntry()))) {
			Toast.makeText(this, getResources().getString(R.string.nofile), Toast.LENGTH_SHORT).show();
		} else {
			String path = DownloadHelper.getAbsolutePath(jobs_ed.get(curPosition).getPlaylistEntry(), jobs_ed.get(curPosition).getDestination());
			String name = DownloadHelper.getFileName(jobs_ed.get(curPosition).getPlaylistEntry(), jobs_ed.get(curPosition).getFormat());
			new GetAudioIdTask(getApplicationContext()).execute(path + "/" + name);
		}
	}

	/**
	 * Sends the completed track, wrapped as a track object, to ShareEditActivity under the "track"
	 * extra.
	 */
	private void share() {
		Intent intent = new Intent(MyDownloadActivity.this, ShareEditActivity.class);
		intent.putExtra("track", Utils.wrapEntry(jobs_ed.get(curPosition).getPlaylistEntry()));
		startActivity(intent);
	}

	/**
	 * Album image values decide whether the deleted entry is the selected track; any exception
	 * from a missing playlist or track only skips the stop, and the deletion still goes ahead.
	 */
	private void delete() {
		try {
			// Stop playback if the deleted track is the one currently selected
			if (jobs_ed.get(curPosition).getPlaylistEntry().getAlbum().getImage()
					.equals(DoresoApp.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedTrack().getAlbum().getImage())) {
				DoresoApp.getInstance().getPlayerEngineInterface().stop();
			}
		} catch (Exception localException1) {
		}
		mDownloadManager.deleteDownload(jobs_ed.get(curPosition));
		ed_adapter.notifyDataSetChanged();
	}

	/**
	 * Builds both pages from the same list layout. Page order is fixed: index 0 is completed and
	 * index 1 is queued, and rb_listener and pager_listener depend on that order.
	 */
	private void initviews() {
		cover = (Button) findViewById(R.id.cover);
		views = new ArrayList<View>();
		img_allows = (ImageView) findViewById(R.id.mydownload_allows);
		headview = getLayoutInflater().inflate(R.layout.headview_mylove_title, null);
		rb_downloaded = (RadioButton) findViewById(R.id.mydownload_rbtn_downloaded);
		rb_downloading = (RadioButton) findViewById(R.id.mydownload_rbtn_downloading);
		rb_downloaded.setOnClickListener(rb_listener);
		rb_downloading.setOnClickListener(rb_listener);

		viewpager = (ViewPager) findViewById(R.id.mydownload_viewpager);

		LinearLayout layout_ed = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.download_listview, null);
		downloaded = (ListView) layout_ed.findViewById(R.id.listview);
		// The header takes ListView position 0, which is why the click handlers skip 0 and
		// subtract 1.
		downloaded.addHeaderView(headview);

		LinearLayout layout_ing = (LinearLayout) LayoutInflater.from(getApplicationContext()).inflate(R.layout.download_listview, null);
		downloading = (ListView) layout_ing.findViewById(R.id.listview);
		// A second header is inflated because one view instance can sit in only one list.
		downloading.addHeaderView(getLayoutInflater().inflate(R.layout.headview_mylove_title, null));

		ing_adapter = new MyDownloadingAdapter(getApplicationContext(), jobs_ing);
		downloading.setAdapter(ing_adapter);
		downloading.setOnItemClickListener(ing_listener);
		downloaded.setOnItemLongClickListener(this);

		ed_adapter = new MyDownloadedAdapter(getApplicationContext(), jobs_ed);
		downloaded.setAdapter(ed_adapter);
		downloaded.setOnItemClickListener(ed_listener);

		views.add(layout_ed);
		views.add(layout_ing);
		pageradapter = new MyPagerAdapter(views);
		viewpager.setAdapter(pageradapter);
		viewpager.setOnPageChangeListener(pager_listener);
	}

	OnClickListener rb_listener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// Any button other than the completed one selects page 1.
			if (v.getId() == R.id.mydownload_rbtn_downloaded)
				viewpager.setCurrentItem(0);
			else
				viewpager.setCurrentItem(1);
		}
	};
	OnPageChangeListener pager_listener = new OnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Mirrors the page back onto the radio buttons and slides the indicator image left for
			// page 0 or right for page 1.
			if (position == 0) {
				rb_downloaded.setChecked(true);
				img_allows.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_left));
			} else {
				rb_downloading.setChecked(true);
				img_allows.startAnimation(AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_right));
			}
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};
	/**
	 * Opens the completed track in SingleResultActivity; for example, tapping ListView position 3
	 * shows jobs_ed index 2.
	 */
	OnItemClickListener ed_listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			// Position 0 is the list header
			if (position != 0)
				SingleResultActivity.launch(MyDownloadActivity.this, Utils.wrapEntry(jobs_ed.get(position - 1).getPlaylistEntry()), 2,
						2);
		}
	};
	/**
	 * Tapping a queued row forwards to its state button, so a row tap toggles pause and resume.
	 */
	OnItemClickListener ing_listener = new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> arg0, View view, int position, long arg3) {
			Log.e("position", String.valueOf(position));
			if (position != 0)
				view.findViewById(R.id.downloading_state).performClick();
		}
	};

	/**
	 * Only a message is sent here; the list reloads and view updates run in handler on the thread
	 * that created it.
	 */
	@Override
	public void onDownloadChanged(DownloadManager mDownloadManager) {
		handler.sendEmptyMessage(1);
	}

	/**
	 * Fetches fresh lists from the manager, redraws both ListViews, and stops the progress timer
	 * once nothing is queued.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			jobs_ed = mDownloadManager.getCompletedDownloads();
			ed_adapter.notifyDataSetChanged();
			downloaded.invalidateViews();
			jobs_ing = mDownloadManager.getQueuedDownloads();
			ing_adapter.notifyDataSetChanged();
			downloading.invalidateViews();
			if (jobs_ing.size() == 0)
				mHandler.removeCallbacks(mUpdateTimeTask);
		}
	};

	/**
	 * Binds each queued job to a row with title, artist, a progress bar, a delete button and a
	 * state button reflecting the job's state.
	 */
	class MyDownloadingAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<DownloadJob> jobs;

		public MyDownloadingAdapter(Context context, ArrayList<DownloadJob> jobs) {
			this.mContext = context;
			this.jobs = jobs;
		}

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return jobs.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			DownloadingHolder holder;
			// Rows are recycled; a row is inflated and its child views are cached in a
			// DownloadingHolder tag only when convertView is null.
			if (convertView == null) {
				holder = new DownloadingHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.downloading_tiem, null);
				holder.state = (Button) convertView.findViewById(R.id.downloading_state);
				holder.title = (TextView) convertView.findViewById(R.id.downloading_title);
				holder.artist = (TextView) convertView.findViewById(R.id.downloading_artist);
				holder.bar = (ProgressBar) convertView.findViewById(R.id.downloading_bar);
				holder.delete = (Button) convertView.findViewById(R.id.downloading_delete);
				holder.text = (TextView) convertView.findViewById(R.id.downloading_text);
				convertView.setTag(holder);
			} else {
				holder = (DownloadingHolder) convertView.getTag();
			}

			holder.title.setText(jobs.get(position).getPlaylistEntry().getTrack().getName());
			holder.artist.setText(jobs.get(position).getPlaylistEntry().getAlbum().getArtistName());
			holder.bar.setProgress(jobs.get(position).getProgress());

			// Listeners are attached again on every bind, so a recycled row acts on the position
			// it now shows; both listeners index jobs_ing.
			holder.delete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					mDownloadManager.deleteDownload(jobs_ing.get(position));
					notifyDataSetChanged();
				}
			});
			holder.state.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Toggle: a paused job is resumed, and any other job is paused.
					if (jobs_ing.get(position).getPause())
						jobs_ing.get(position).resume();
					else
						jobs_ing.get(position).pause();
				}
			});

			// State 0 shows the paused icon with a continue label, 1 shows a waiting label, and 2
			// shows the running icon with the formatted size; any other value leaves the recycled
			// row's previous icon and text.
			switch (jobs.get(position).getState()) {
				case 0:
					holder.state.setBackgroundResource(R.drawable.download_pause);
					holder.text.setText(getResources().getString(R.string.goondownload));
					break;
				case 1:
					holder.state.setBackgroundResource(R.drawable.download_wait);
					holder.text.setText(getResources().getString(R.string.waitdownload));
					break;
				case 2:
					holder.state.setBackgroundResource(R.drawable.download_going);
					holder.text.setText(jobs.get(position).getFormatDownloadSize());
					break;
			}

			return convertView;
		}
	}

	/**
	 * Binds completed jobs to rows with cover art, title and artist, plus an arrow that opens the
	 * action popup.
	 */
	class MyDownloadedAdapter extends BaseAdapter {
		private Context mContext;
		private ArrayList<DownloadJob> jobs;
		/**
		 * Maps each list index to View.GONE or View.VISIBLE; notifyDataSetChanged(int) toggles the
		 * entries.
		 */
		private Map<Integer, Integer> visible;

		public MyDownloadedAdapter(Context context, ArrayList<DownloadJob> jobs) {
			super();
			this.mContext = context;
			this.jobs = jobs;
			visible = new HashMap<Integer, Integer>();
			initMap();
		}

		/**
		 * Every index starts as GONE; indexOf returns the first match, so duplicate jobs share one
		 * key.
		 */
		private void initMap() {
			for (DownloadJob job : jobs)
				visible.put(jobs.indexOf(job), View.GONE);
		}

		/**
		 * Flips the given index between GONE and VISIBLE and sets every other index to GONE, so at
		 * most one index is VISIBLE. For example, with three jobs and index 1 visible, calling
		 * with 1 leaves all three GONE.
		 */
		public void notifyDataSetChanged(int position) {
			for (DownloadJob job : jobs)
				if (jobs.indexOf(job) == position) {
					if (visible.get(position) == View.GONE)
						visible.put(position, View.VISIBLE);
					else
						visible.put(position, View.GONE);
				} else
					visible.put(jobs.indexOf(job), View.GONE);
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return jobs.size();
		}

		@Override
		public Object getItem(int arg0) {
			return jobs.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(mContext).inflate(R.layout.mylove_row, null);
				holder.bg = (ImageView) convertView.findViewById(R.id.mylove_row_guangpan);
				holder.cover = (ImageView) convertView.findViewById(R.id.mylove_item_img);
				holder.title = (TextView) convertView.findViewById(R.id.mylove_item_song);
				holder.artist = (TextView) convertView.findViewById(R.id.mylove_item_singer);
				holder.more = (ImageView) convertView.findViewById(R.id.mylove_item_rbarr);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// The placeholder backgrounds are set on each bind, then FinalBitmap displays the
			// small album image URL built from the entry's image value.
			PlaylistEntry entry = jobs.get(position).getPlaylistEntry();
			holder.bg.setBackgroundDrawable(Utils.getDrawable(R.drawable.guangpan, getApplicationContext()));
			holder.cover.setBackgroundDrawable(Utils.getDrawable(R.drawable.list_item_bg, getApplicationContext()));
			DoresoApp.getInstance().getFinalBitmap().display(holder.cover, MusicHunterGet2ApiImpl.buildSmallImageUrl(entry.getAlbum().getImage()));
			holder.title.setText(entry.getTrack().getName());
			holder.artist.setText(entry.getAlbum().getArtistName());
			// Passes the adapter position, which is already a jobs_ed index because the adapter
			// itself has no header.
			holder.more.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					showMoreInfo(position);
				}
			});
			return convertView;
		}
	}

	/**
	 * Cached child views of a completed row, stored as the row's tag.
	 */
	static class ViewHolder {
		ImageView bg;
		ImageView cover;
		TextView title;
		TextView artist;
		ImageView more;
	}

	static class DownloadingHolder {
		Button state;
		TextView title, artist, text;
		ProgressBar bar;
		Button delete;
	}

	/**
	 * Returning true consumes the long press, so no item click follows; a press on the header at
	 * position 0 opens nothing.
	 */
	@Override
	public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long arg3) {

		if (position != 0)
			showMoreInfo(position - 1);
		return true;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
}
