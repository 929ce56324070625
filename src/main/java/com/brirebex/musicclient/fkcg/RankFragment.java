/*
 * Shows two ranking pages in a ViewPager, each a pull-up list with a header, plus a banner image
 * and two mirrored radio groups for picking a page. The first onResume on page 0 runs GetHotSales,
 * which parses the rankings into sales, labels the buttons and starts GetTracksAsync for page 0.
 * Selecting a page loads its banner and, the first time, its tracks. Reaching a list's bottom runs
 * LoadMoreTask, which appends tracks fetched after the last track's id and reports back through
 * that page's Handler. The tasks share sales, tracks, viewpager_current and one progress dialog,
 * and all of them touch the views only after onCreateView has run.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.adapter.MyPagerAdapter;
import com.brirebex.musicclient.adapter.RankAdapter;
import com.brirebex.musicclient.api.HotSale;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.impl.MusicTrackFunctions;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.api.util.LoadImg;
import com.brirebex.musicclient.util.Logger;
import com.brirebex.musicclient.util.Utils;
import com.brirebex.musicclient.widget.PullUpRefreshListview;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class RankFragment extends Fragment {
	private ViewPager viewpager;
	private FrameLayout frame;
	private FrameLayout frame_rg1;
	private FrameLayout frame_rg2;
	private ImageView img_top, img_top1, img_top2;
	private ImageView img_allows1;
	private RadioGroup radiogroup1;
	private RadioButton rank_rbtn_first1, rank_rbtn_second1;
	private RadioGroup radiogroup2;
	private RadioButton rank_rbtn_first2, rank_rbtn_second2;
	private ImageView[] imgtops;
	private View layoutview;
	private Context context;
	/**
	 * One adapter per page, indexed by page number and replaced each time that page's first batch
	 * of tracks loads.
	 */
	private RankAdapter[] adapters;
	private MyPagerAdapter pagerAdapter;
	private List<View> array_views;
	private View[] headviews;
	private List<PullUpRefreshListview> listviews;
	/**
	 * Parsed rankings, null until GetHotSales succeeds; entries 0 and 1 give each page's name,
	 * track URL and banner, and several paths refetch while this is null.
	 */
	private HotSale[] sales;
	/**
	 * Page index to track list, both entries null until loaded; after loading each entry is the
	 * same list object as tracks1 or tracks2, and LoadMoreTask appends to it in place.
	 */
	private List<List<MusicTrack>> tracks;
	private List<MusicTrack> tracks1 = null;
	private List<MusicTrack> tracks2 = null;
	/**
	 * Set in onPageSelected and read by onResume, the item click handler and LoadMoreTask when it
	 * starts.
	 */
	private int viewpager_current;
	private LoadImg loadimg;
	private Animation anim_tran_right, anim_tran_left;
	/**
	 * Shared by GetHotSales and GetTracksAsync, so one dialog can cover the ranking fetch and the
	 * first track fetch.
	 */
	private ProgressDialog progress;
	/**
	 * Per-page guards against starting a second LoadMoreTask while one is running; set in
	 * LoadMoreTask.onPreExecute and cleared by the page's Handler.
	 */
	private boolean isLoading0, isLoading1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createdInit();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutview = inflater.inflate(R.layout.rank, container, false);
		initViews();
		viewlistener();
		// When the view is created again, pages whose tracks already loaded get a new adapter on
		// the new list; entries still null are skipped.
		for (int i = 0; i < tracks.size(); i++) {
			Logger.e("size", tracks.size() + "aaa" + i);
			if (i < 2) {
				if (tracks.get(i) != null && adapters != null) {
					adapters[i] = new RankAdapter(context, tracks.get(i));
					listviews.get(i).setAdapter(adapters[i]);
				}
			}
		}
		return layoutview;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Only page 0 is handled here; page 1 loads through onPageSelected.
		if (viewpager_current == 0) {
			if (sales != null) {
				loadimg = new LoadImg(img_top,
						sales[viewpager_current].getPic_url(),
						sales[viewpager_current].getPic_name(), false);
				loadimg.execute();
			} else {
				new GetHotSales().execute();
			}
		}
	}

	private void createdInit() {
		context = getActivity();
		adapters = new RankAdapter[2];
		anim_tran_right = AnimationUtils.loadAnimation(context,
				R.anim.translate_right);
		anim_tran_right.setInterpolator(new DecelerateInterpolator());
		anim_tran_right.setFillAfter(true);
		anim_tran_left = AnimationUtils.loadAnimation(context,
				R.anim.translate_left);
		anim_tran_left.setInterpolator(new AccelerateInterpolator());
		anim_tran_left.setFillAfter(true);
		// The animation listeners touch radio buttons that initViews assigns later, which is safe
		// because the animations only start after the page listener is set.
		anim_tran_right.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				rank_rbtn_second1.setChecked(true);
				rank_rbtn_second2.setChecked(true);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		anim_tran_left.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {
				rank_rbtn_first1.setChecked(true);
				rank_rbtn_first2.setChecked(true);
			}

			@Override
			public void onAnimationRepeat(Animation arg0) {
			}

			@Override
			public void onAnimationEnd(Animation arg0) {
			}
		});
		tracks = new ArrayList<List<MusicTrack>>();
		// One entry per page, null until that page has loaded.
		tracks.add(null);
		tracks.add(null);
	}

	private void initViews() {
		viewpager = (ViewPager) layoutview.findViewById(R.id.rank_viewpager);
		frame = (FrameLayout) layoutview.findViewById(R.id.rank_frame);
		frame_rg1 = (FrameLayout) layoutview.findViewById(R.id.rank_frame_rg1);
		frame_rg2 = (FrameLayout) layoutview.findViewById(R.id.rank_frame_rg2);
		img_top = (ImageView) layoutview.findViewById(R.id.rank_img_banner);
		img_top.setBackgroundDrawable(Utils.getDrawable(R.drawable.rankbg,
				context));
		img_allows1 = (ImageView) layoutview.findViewById(R.id.rank_img_allows1);
		radiogroup1 = (RadioGroup) layoutview
				.findViewById(R.id.rank_radiogroup1);
		radiogroup2 = (RadioGroup) layoutview
				.findViewById(R.id.rank_radiogroup2);
		rank_rbtn_first1 = (RadioButton) layoutview
				.findViewById(R.id.rank_rbtn_search1);
		rank_rbtn_first2 = (RadioButton) layoutview
				.findViewById(R.id.rank_rbtn_search2);
		rank_rbtn_second1 = (RadioButton) layoutview
				.findViewById(R.id.rank_rbtn_unidentfy1);
		rank_rbtn_second2 = (RadioButton) layoutview
				.findViewById(R.id.rank_rbtn_unidentfy2);
		headviews = new View[2];
		imgtops = new ImageView[2];
		// Each list gets its own inflated header because one view cannot be added to two parents.
		for (int i = 0; i < headviews.length; i++) {
			headviews[i] = ((Activity) context).getLayoutInflater().inflate(
					R.layout.headview_rank, null);
			imgtops[i] = (ImageView) headviews[i]
					.findViewById(R.id.headview_rank_img);
		}
		array_views = new ArrayList<View>();
		listviews = new ArrayList<PullUpRefreshListview>();
		for (int i = 0; i < 2; i++) {
			View layout = ((Activity) context).getLayoutInflater().inflate(
					R.layout.listview, null);
			array_views.add(layout);
			PullUpRefreshListview listview = (PullUpRefreshListview) layout
					.findViewById(R.id.listview);
			listview.setScroll(frame, frame_rg1, frame_rg2);
			if (i == 0) {
				// Separate listeners keep the loading flag and Handler of each page apart.
				listview.setRefreshListener(listener1);
			} else {
				listview.setRefreshListener(listener2);
			}
			listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					MobclickAgent.onEvent(context, "rank_click");
					// position 0 is the header view
					if (position > 0)
						SingleResultActivity.launch(context, tracks
								.get(viewpager_current).get(position - 1), 2, 1);

				}
			});
			// The header is added before any setAdapter call, as older ListView versions require.
			listview.addHeaderView(headviews[i]);
			listviews.add(listview);
		}
		// Without a network connection the pager gets no adapter and shows no pages.
		if (Utils.isNetworkEnable(context)) {
			pagerAdapter = new MyPagerAdapter(array_views);
			viewpager.setAdapter(pagerAdapter);
		}
	}

	private void viewlistener() {
		radiogroup1.setOnCheckedChangeListener(checklistener);
		radiogroup2.setOnCheckedChangeListener(checklistener);
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Stored first because the banner load below, item clicks and LoadMoreTask all
				// read it.
				viewpager_current = position;

				// Stops the previous banner download before starting the one for the new page.
				if (loadimg != null && !loadimg.isCancelled())
					loadimg.cancel(true);
				loadimg = null;
				if (sales != null) {
					loadimg = new LoadImg(img_top,
							sales[viewpager_current].getPic_url(),
							sales[viewpager_current].getPic_name(), false);
					loadimg.execute();
				} else {
					Logger.e("sale is null", "null");
					new GetHotSales().execute();
				}
				// Tracks are fetched the first time a page is shown; if sales is still null, only
				// the GetHotSales just started fetches anything, and it loads page 0 alone.
				switch (position) {
				case 0:
					if (tracks1 == null) {
						if (sales != null)
							new GetTracksAsync(sales[0].getUrl(), 0).execute();
					}
					// The arrow slides left or right, and its start callback checks the matching
					// buttons in both radio groups.
					img_allows1.startAnimation(anim_tran_left);
					break;
				case 1:
					if (tracks2 == null) {
						if (sales != null)
							new GetTracksAsync(sales[1].getUrl(), 1).execute();
					}
					img_allows1.startAnimation(anim_tran_right);
					break;
				}
				// Both lists scroll back to their first row.
				for (int i = 0; i < listviews.size(); i++) {
					listviews.get(i).requestFocus();
					listviews.get(i).setSelection(0);
				}
				// Resets the three frames that each list receives through setScroll.
				frame.setVisibility(View.VISIBLE);
				frame_rg1.setVisibility(View.VISIBLE);
				frame_rg2.setVisibility(View.GONE);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	class GetHotSales extends AsyncTask<Void, Void, String> {
		private final String url;

		GetHotSales() {
			url = "http://music.example/app/ranking/get";
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// Cancelable, so the user can dismiss it while the fetch runs.
			progress = ProgressDialog.show(context, "", "loading");
			progress.setCancelable(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			// On WSError the empty string goes to the parser; if parsing throws, sales keeps its
			// previous value.
			String result = "";
			try {
				result = Caller
						.doGet("http://music.example/app/ranking/get");
			} catch (WSError e) {
				e.printStackTrace();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
				sales = MusicTrackFunctions.getHotSales(result);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// On failure the dialog closes here; on success it stays up and GetTracksAsync, which
			// checks isShowing, reuses it and dismisses it when done.
			if (sales == null) {
				Toast.makeText(context, getResources().getString(R.string.loadingfail), Toast.LENGTH_SHORT).show();
				progress.dismiss();
			} else {
				// execute runs onPreExecute at once on this thread, so the dialog is still showing
				// when GetTracksAsync checks it; indices 0 and 1 assume the parsed array has at
				// least two entries.
				new GetTracksAsync(sales[0].getUrl(), 0).execute();
				rank_rbtn_first1.setText(sales[0].getName() + "");
				rank_rbtn_first2.setText(sales[0].getName() + "");
				rank_rbtn_second1.setText(sales[1].getName() + "");
				rank_rbtn_second2.setText(sales[1].getName() + "");
			}

		}
	}

	private class GetTracksAsync extends AsyncTask<Void, Void, String> {
		private String url;
		private int num;

		public GetTracksAsync(String url, int num) {
			this.url = url;
			this.num = num;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// A dialog already showing, for example from GetHotSales, is reused instead of opening
			// a second one.
			if (!progress.isShowing()) {
				progress = ProgressDialog.show(context, "", "loading");
				progress.setCancelable(true);
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			// If the fetch fails, the empty result makes new JSONArray throw in onPostExecute,
			// track stays null and nothing but the dialog changes.
			String result = "";
			try {
				result = Caller.doGet(url);
			} catch (WSError e) {
				e.printStackTrace();
				progress.dismiss();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			MusicTrack[] track = null;
			try {
				JSONArray array = new JSONArray(result);
				track = MusicTrackFunctions.getTracks(array);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			if (track != null) {
				switch (num) {
				case 0:
					tracks1 = Utils.getList(track);
					adapters[0] = new RankAdapter(context, tracks1);
					listviews.get(0).setAdapter(adapters[0]);
					// Storing the same list in tracks lets LoadMoreTask append to it and
					// onCreateView reattach it later.
					tracks.set(0, tracks1);
					// Page 0's first load comes from GetHotSales rather than onPageSelected, so
					// its banner is started here.
					loadimg = new LoadImg(img_top, sales[0].getPic_url(), sales[0].getPic_name(), false);
					loadimg.execute();
					break;
				case 1:
					tracks2 = Utils.getList(track);
					adapters[1] = new RankAdapter(context, tracks2);
					listviews.get(1).setAdapter(adapters[1]);
					tracks.set(1, tracks2);
					break;
				}
			}
			// Runs whether or not tracks were parsed, so the dialog always closes.
			if (progress != null && progress.isShowing()) {
				progress.dismiss();
			}
		}
	}

	/*************** pull_refreshlistener, handler *********************/
	PullUpRefreshListview.OnRefreshListener listener1 = new PullUpRefreshListview.OnRefreshListener() {

		@Override
		public void onBottom() {
			// Without network, message 2 shows the end-of-list state with no request; the flag was
			// never set, so a later swipe can retry.
			if (!isLoading0) {
				if (Utils.isNetworkEnable(getActivity())) {
					new LoadMoreTask().execute();
				} else {
					Message msg = loadHandler0.obtainMessage();
					msg.what = 2;
					loadHandler0.sendMessage(msg);
				}
			}
		}
	};
	PullUpRefreshListview.OnRefreshListener listener2 = new PullUpRefreshListview.OnRefreshListener() {

		@Override
		public void onBottom() {
			if (!isLoading1) {
				if (Utils.isNetworkEnable(getActivity())) {
					new LoadMoreTask().execute();
				} else {
					Message msg = loadHandler1.obtainMessage();
					msg.what = 2;
					loadHandler1.sendMessage(msg);
				}
			}
		}
	};

	Handler loadHandler0 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Message 2 only ends the list and leaves isLoading0 as it was; after LoadMoreTask
			// sends 2, the flag stays true and this page starts no further load. Any other message
			// completes the load and clears the flag.
			switch (msg.what) {
			default:
				listviews.get(0).onLoadComplete();
				isLoading0 = false;
				break;
			case 2:
				listviews.get(0).onLoadEnd();
				break;
			}
		}
	};
	Handler loadHandler1 = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			default:
				listviews.get(1).onLoadComplete();
				isLoading1 = false;
				break;
			case 2:
				listviews.get(1).onLoadEnd();
				break;
			}
		}
	};

	RadioGroup.OnCheckedChangeListener checklistener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Both radio groups map to the same two pages; selecting a page checks the matching
			// button in both groups through the arrow animations.
			switch (checkedId) {
			case R.id.rank_rbtn_search1:
			case R.id.rank_rbtn_search2:
				viewpager.setCurrentItem(0);
				break;
			case R.id.rank_rbtn_unidentfy1:
			case R.id.rank_rbtn_unidentfy2:
				viewpager.setCurrentItem(1);
				break;
			}
		}
	};

	private class LoadMoreTask extends AsyncTask<Void, Void, Void> {
		private JSONArray moreJSON;
		private int num = 0;
		String more = "";

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// The page is captured at start so a swipe during the request does not change which
			// list gets the results.
			num = viewpager_current;
			if (num == 0) {
				isLoading0 = true;
			} else {
				isLoading1 = true;
			}
		}

		@Override
		protected Void doInBackground(Void... params) {
			try {
				// The last loaded track's id is the paging cursor; this needs sales set and the
				// page's list loaded and not empty.
				more = Caller.doGet(sales[num].getUrl() + "?start="
						+ tracks.get(num).get(tracks.get(num).size() - 1)
								.getId());
				Log.e("num",
						num + "@" + sales[num].getUrl() + "?start="
								+ tracks.get(num).get(tracks.get(num).size() - 1)
										.getId());
			} catch (WSError e) {
				// After a failure "more" stays empty, so onPostExecute also sends message 2: the
				// list first completes, clearing the flag, and then shows its end.
				if (num == 0) {
					Message msg = loadHandler0.obtainMessage();
					msg.what = 0;
					loadHandler0.sendMessage(msg);
				} else {
					Message msg = loadHandler1.obtainMessage();
					msg.what = 0;
					loadHandler1.sendMessage(msg);
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// a very short response means there is nothing more to load
			if (more.length() <= 10) {
				if (num == 0) {
					Message msg = loadHandler0.obtainMessage();
					msg.what = 2;
					loadHandler0.sendMessage(msg);
				} else {
					Message msg = loadHandler1.obtainMessage();
					msg.what = 2;
					loadHandler1.sendMessage(msg);
				}
			} else {
				try {
					moreJSON = new JSONArray(more);
				} catch (JSONException e) {
					moreJSON = null;
					// A reply that is not JSON finishes the load as tracks that don't parse do.
					(num == 0 ? loadHandler0 : loadHandler1).sendEmptyMessage(1);
				}
				// If getTracks throws below, the exception is ignored and message 1 is still sent,
				// so the load always finishes and clears the flag.
				if (moreJSON != null) {
					try {
						MusicTrack[] moreTrack = MusicTrackFunctions
								.getTracks(moreJSON);
						List<MusicTrack> moreTracks = Utils
								.getList(moreTrack);
						for (MusicTrack track : moreTracks) {
							tracks.get(num).add(track);
						}
						listviews.get(num).setVisibility(View.GONE);
						adapters[num].notifyDataSetChanged();
						listviews.get(num).setVisibility(View.VISIBLE);
					} catch (JSONException e) {
					}
					// Message 1 takes the Handler's default branch, which calls onLoadComplete and
					// clears the loading flag.
					if (num == 0) {
						Message msg = loadHandler0.obtainMessage();
						msg.what = 1;
						loadHandler0.sendMessage(msg);
					} else {
						Message msg = loadHandler1.obtainMessage();
						msg.what = 1;
						loadHandler1.sendMessage(msg);
					}
				}
			}
		}
	}

}
