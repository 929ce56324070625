/*
 * Shows two pages of history in a ViewPager: past search results and saved recordings that were
 * not recognized, each a ListView fed by a database cursor under a banner header. Radio buttons in
 * two strips, page swipes and the arrow animation keep isSearch and the visible page in step.
 * Tapping a search row reopens its stored result, while tapping an unrecognized row sends that
 * recording for recognition. RecognizeTask starts it, and reCognizeHandler or a 15 second timer
 * ends it through doResult or doNoResult. onScroll moves the banner and swaps which radio strip is
 * visible.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.adapter.MyPagerAdapter;
import com.brirebex.musicclient.adapter.MySearchedAdapter;
import com.brirebex.musicclient.adapter.MyUnidentifyAdapter;
import com.brirebex.musicclient.api.Banner;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.impl.MusicTrackFunctions;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.api.util.LoadImg;
import com.brirebex.musicclient.db.SQLiteDatebase;
import com.brirebex.musicclient.thread.EncodeAndSend;
import com.brirebex.musicclient.util.DataBaseUtils;
import com.brirebex.musicclient.util.Logger;
import com.brirebex.musicclient.util.Utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HistoryFragment extends Fragment implements AbsListView.OnScrollListener{
	private View layoutView,headview;
	private Context context;
	private MySearchedAdapter searchadapter;
	private MyUnidentifyAdapter unidentifyAdapter;
	private Cursor cursor_search,cursor_unidentfy;
	/**
	 * True while the search page is showing. It decides whether search rows react to taps and
	 * which table a long-press deletes from.
	 */
	private boolean isSearch=true;
	private MyPagerAdapter pageradapter;
	private ViewPager viewpager;
	private List<View> array_views;
	private List<ListView> listviews;
	private SQLiteDatebase database;
	private RadioGroup radiogroup1,radiogroup2;
	private RadioButton history_rbtn_search1,history_rbtn_search2,history_rbtn_undentify1,history_rbtn_undentify2;
	private Animation anim_tran_right,anim_tran_left;
	private ImageView img_allows1;
	private LinearLayout[] linears;
	private TextView[] texts;
	/**
	 * Row id of the recording being recognized. doResult and doNoResult delete that row once an
	 * answer or the timeout arrives.
	 */
	private long currentid;
	/**
	 * Raw JSON text of the last recognition answer. doResult trims it and stores it in the
	 * history.
	 */
	private String result="";
	/**
	 * Lock that allows only one recognition at a time. It is set on tap and cleared by the handler
	 * or by doNoResult.
	 */
	private boolean isSending=false;
	private Timer timer;
	private TimerTask cancelTask;
	private ProgressDialog progress;
	private FrameLayout frame,frame_rg1,frame_rg2;
	/**
	 * Static, so the last first-visible list position is kept across fragment instances and is
	 * read back in onResume.
	 */
	private static int firstitemposition = 0;
	private ImageView img_top;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		createInit();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		layoutView = inflater.inflate(R.layout.history, container,false);
		// A new view starts unlocked, so a recognition left over from an earlier view cannot block
		// taps.
		isSending=false;
		initViews();
		viewListener();
		// Banner name and url survive in fields, so the fetch runs only until a name has been
		// obtained. After that, new views load the image directly.
		if(TextUtils.isEmpty(name)){
			new GetHistoryName().execute();
		}else{
			new LoadImg(img_top, url, name, false).execute();
		}
		return layoutView;
	}
	@Override
	public void onResume() {
		super.onResume();
		// If a list was scrolled past its header, the pinned radio strip is shown again because
		// the banner is off screen.
		if(firstitemposition>0){
			frame_rg2.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * Runs from onCreate, before any view exists. The listeners only touch the radio buttons when
	 * an animation starts, and by then initViews has assigned those buttons.
	 */
	private void createInit(){
		context = getActivity();
		database = new SQLiteDatebase(context);
		anim_tran_right = AnimationUtils.loadAnimation(context, R.anim.translate_right);
		anim_tran_left = AnimationUtils.loadAnimation(context, R.anim.translate_left);
		anim_tran_right.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				// Checking a button fires checklistener. This is how a swipe to page 1 also sets
				// isSearch to false.
				history_rbtn_undentify1.setChecked(true);
				history_rbtn_undentify2.setChecked(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				
			}
			
		});
		anim_tran_left.setAnimationListener(new Animation.AnimationListener(){

			@Override
			public void onAnimationStart(Animation animation) {
				history_rbtn_search1.setChecked(true);
				history_rbtn_search2.setChecked(true);
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}

			@Override
			public void onAnimationEnd(Animation animation) {
			
			}
		});
	}
	
	/**
	 * Builds two identical list pages, opens one cursor per page and binds the adapters. Each
	 * cursor stays referenced so it can be repositioned on click and replaced on delete.
	 */
	private void initViews(){
		headview = ((Activity)context).getLayoutInflater().inflate(R.layout.headview_img, null);
		array_views = new ArrayList<View>();
		listviews=new ArrayList<ListView>();
		frame=(FrameLayout)layoutView.findViewById(R.id.history_frame);
		frame_rg1=(FrameLayout)layoutView.findViewById(R.id.history_frame_rg1);
		frame_rg2=(FrameLayout)layoutView.findViewById(R.id.history_frame_rg2);
		radiogroup1 = (RadioGroup) layoutView.findViewById(R.id.radiogroup1);
		radiogroup2 = (RadioGroup) layoutView.findViewById(R.id.radiogroup2);
		img_allows1 = (ImageView) layoutView.findViewById(R.id.img_allows1);
		img_top = (ImageView) layoutView.findViewById(R.id.history_top);
		img_top.setBackgroundDrawable(Utils.getDrawable(R.drawable.historybg, context));
		history_rbtn_search1 = (RadioButton) layoutView.findViewById(R.id.history_rbtn_search1);
		history_rbtn_search2 = (RadioButton) layoutView.findViewById(R.id.history_rbtn_search2);
		history_rbtn_undentify1 = (RadioButton) layoutView.findViewById(R.id.history_rbtn_unidentfy1);
		history_rbtn_undentify2 = (RadioButton) layoutView.findViewById(R.id.history_rbtn_unidentfy2);
		linears=new LinearLayout[2];
		texts=new TextView[2];
		for(int i=0;i<2;i++){
			View layout = ((Activity)context).getLayoutInflater().inflate(R.layout.historylistview, null);
			array_views.add(layout);
			linears[i]=(LinearLayout)layout.findViewById(R.id.nohistory_linear);
			texts[i]=(TextView)layout.findViewById(R.id.nohisttory_text);
			ListView listview = (ListView) layout.findViewById(R.id.listview);
			listview.setOnScrollListener(this);
			// A view can have only one parent, so page 1 gets its own header. Each header becomes
			// list position 0 and shifts every data row down by one.
			listview.addHeaderView(i == 0 ? headview : ((Activity)context).getLayoutInflater().inflate(R.layout.headview_img, null));
			listviews.add(listview);
		}
		cursor_search = database.getHistoryCursor();
		cursor_unidentfy=database.getUnidentifyCursor();

		// With an empty table, the list is hidden and the placeholder text is shown instead.
		if(cursor_search.getCount()<=0){
			listviews.get(0).setVisibility(View.GONE);
			linears[0].setVisibility(View.VISIBLE);
			texts[0].setText(context.getResources().getString(R.string.nohistorysearch));
		}else{
			listviews.get(0).setVisibility(View.VISIBLE);
			linears[0].setVisibility(View.GONE);
		}
		if(cursor_unidentfy.getCount()<=0){
			listviews.get(1).setVisibility(View.GONE);
			linears[1].setVisibility(View.VISIBLE);
			texts[1].setText(context.getResources().getString(R.string.nohistoryunidentfy));
		}else{
			listviews.get(1).setVisibility(View.VISIBLE);
			linears[1].setVisibility(View.GONE);
		}
		pageradapter = new MyPagerAdapter(array_views);
		viewpager = (ViewPager) layoutView.findViewById(R.id.history_viewpager);
		viewpager.setAdapter(pageradapter);
		searchadapter = new MySearchedAdapter(context, cursor_search);
		unidentifyAdapter = new MyUnidentifyAdapter(context, cursor_unidentfy);
		listviews.get(0).setAdapter(searchadapter);
		listviews.get(1).setAdapter(unidentifyAdapter);
		// Both strips share one listener, so either strip can switch pages.
		radiogroup1.setOnCheckedChangeListener(checklistener);
		radiogroup2.setOnCheckedChangeListener(checklistener);
	}
	/**
	 * Wires taps, long-presses and page changes. It must run after initViews because it reads
	 * listviews and viewpager.
	 */
	private void viewListener(){
		listviews.get(0).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				MobclickAgent.onEvent(getActivity(), "history_click");
				if(isSearch){
					if(position>=1){
						// The header takes position 0, so list position 3 maps to cursor row 2.
						cursor_search.moveToPosition(position-1);
						MusicTrack[] tracks = DataBaseUtils.getHistoryData(cursor_search);
						// With more than one stored track, the full stored answer is fetched by
						// the row's _id and passed as text to the multi-result screen. A single
						// track opens the single-result screen.
						if(tracks.length>1){ 
							byte[] byte_single = DoresoApp.getInstance().getHistoryData(cursor_search.getLong(cursor_search.getColumnIndexOrThrow("_id")));
							String result=new String(byte_single);
							Intent intent = new Intent(context, MultiResultActivity.class);
							intent.putExtra("multi_", result);
							startActivity(intent);
						}else{ 
							SingleResultActivity.launch(context, tracks[0], 2, 1);
						}
					}
				}
			}
		});
		AdapterView.OnItemLongClickListener longClick = new AdapterView.OnItemLongClickListener(){

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int position, final long id) {
				// The header row is ignored.
				if(position>=1){
					// The positive button, labelled dismiss, has no listener and only closes the
					// dialog. Deletion runs from the negative button.
					new AlertDialog.Builder(getActivity())
					.setTitle(getResources().getString(R.string.text_toast))
					.setMessage(getResources().getString(R.string.sure_del)).setCancelable(true)
					.setPositiveButton(getResources().getString(R.string.dismiss),
							null).setNegativeButton(getResources().getString(R.string.sure),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface arg0, int arg1) {
									// On the unidentified page the row id is the recording's key.
									if (!isSearch) {
										database.deleteUnidentify(id);
										invalidateUnidentityList();
										return;
									}
									// id is the adapter's row id, which is passed as the history
									// key to delete.
									database.deleteHistory(id);
									// The table is queried again and the fresh cursor is swapped
									// into the adapter, so the deleted row disappears.
									cursor_search=database.getHistoryCursor();
									listviews.get(0).setVisibility(View.GONE);
									searchadapter.changeCursor(cursor_search);
									searchadapter.notifyDataSetChanged();
									listviews.get(0).setVisibility(View.VISIBLE);
								}
							}).show();
				}
				// Returning true consumes the long-press, so no click follows it.
				return true;
			}
			
		};
		listviews.get(0).setOnItemLongClickListener(longClick);
		listviews.get(1).setOnItemLongClickListener(longClick);
		listviews.get(1).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View view,
					int position, long id) {
				// position 0 is the header row.
				if(position>0){
					// Without a network the tap is silently ignored.
					if(Utils.isNetworkEnable(context)){
						// Only one recognition runs at a time. isSending is cleared again when the
						// answer or the timeout comes.
						if(!isSending){
							isSending=true;
							currentid=id;
							// The tapped row's text changes to the sending message until the list
							// is refreshed.
							TextView text=(TextView)view.findViewById(R.id.history_unidentfy_item_text);
							text.setText(getResources().getString(R.string.unidentify_send));
							new RecognizeTask(currentid).execute();
							// give up on the recognition after 15 seconds
							try{
								cancelTask = new CancelTask();
								timer = new Timer();
								// The timer runs CancelTask after 15000 ms unless the answer comes
								// first and cancels it.
								timer.schedule(cancelTask, 15000);
							}catch(Exception e){
								e.printStackTrace();
							}
						}
	
					}
				}
			}
		});
		// The animation start callbacks check the radio buttons, which updates isSearch to match
		// the page that was swiped to.
		viewpager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				switch (position) {
				case 0:
					img_allows1.startAnimation(anim_tran_left);
					break;
				case 1:
					img_allows1.startAnimation(anim_tran_right);
					break;
				}
				// Both lists go back to the top, so the banner and the upper strip are shown
				// again.
				for(int i=0;i<listviews.size();i++){
					listviews.get(i).requestFocus();
					listviews.get(i).setSelection(0);
				}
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

	/**
	 * Queries the recordings again and swaps the new cursor in, so deleted rows vanish.
	 */
	private void invalidateUnidentityList(){
		cursor_unidentfy=database.getUnidentifyCursor();
		unidentifyAdapter.changeCursor(cursor_unidentfy);
		listviews.get(1).setVisibility(View.GONE);
		unidentifyAdapter.notifyDataSetChanged();
		listviews.get(1).setVisibility(View.VISIBLE);
		
	}
	/**
	 * Reached from handler code 1, from unparsable answers and from the timeout. The recording is
	 * deleted even though nothing matched, and the lock is released.
	 */
	private void doNoResult(){
		database.deleteUnidentify(currentid);
		invalidateUnidentityList();
		isSending=false;
		if(progress.isShowing()){
			progress.dismiss();
		}
		Utils.show(context, getResources().getString(R.string.noresult_big_text_left));
	}
	
	/**
	 * Takes the parsed answer and opens the matching result screen after storing it in the
	 * history. In every branch except error code 10002, the tapped recording is removed from the
	 * recordings table.
	 */
	private void doResult(JSONArray jsonarray){
		StringBuilder desc = new StringBuilder();
		MusicTrack[] music=null;
		try{
			if (jsonarray != null) {
				music = MusicTrackFunctions.getTracks(jsonarray);
			}
			int length = 0;
			// At most two titles form the history label. With 5 tracks, length is 2 and desc holds
			// the first two titles, each on its own line.
			if (music.length > 2) {
				length = 2;
			} else {
				length = music.length;
			}
			
			for (int j = 0; j < length; j++) {
				desc.append(music[j].getTitle()).append("\n");
			}
			// For a single track, result still holds the whole array text. For example "[{...}]"
			// becomes "{...}" before parsing.
			if (length == 1) {
				// strip the enclosing array brackets to get the single object
				result = result.substring(1, result.length() - 1);
				try {
					JSONObject object = new JSONObject(result);
					if (object.has("error_code")) {
						// Error code 10002 is treated as no result.
						if (object.get("error_code").toString()
								.equals("10002")) {
							Utils.show(context, getResources().getString(R.string.noresult_big_text_left));
							database.deleteUnidentify(currentid);
							isSending=false;
						}
					} else {
						final MusicTrack track = music[0];
						// The track is stored in the history with its title as the label and then
						// shown on the single-result screen.
						DoresoApp.getInstance().addToHistory(1, true, result.getBytes(), track.getTitle(),10, false,track.getUrl(),Utils.getCurrentTime());
						database.deleteUnidentify(currentid);
						SingleResultActivity.launch(getActivity(), track, 1, 1);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// Zero or several tracks take this branch. The history entry uses the joined
				// titles, and the multi-result screen receives the whole array.
				DoresoApp.getInstance().addToHistory(0, true,
						result.getBytes(), desc.toString(),10,Utils.getCurrentTime()); 
				database.deleteUnidentify(currentid);
				Intent intent = new Intent(context, MultiResultActivity.class);
				intent.putExtra("multi_", jsonarray.toString());
				startActivity(intent); 
			}
		}catch(JSONException e){
			e.printStackTrace();
		}
	}
	/**
	 * Setting the page triggers onPageSelected and its animation, which checks the buttons again.
	 * Because isSearch already matches by then, the guards stop the loop.
	 */
	RadioGroup.OnCheckedChangeListener checklistener=new RadioGroup.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(RadioGroup arg0, int checkedId) {
			switch (checkedId) {
			case R.id.history_rbtn_search1:
			case R.id.history_rbtn_search2:
				if (!isSearch) {
					isSearch = true;
					viewpager.setCurrentItem(0);
				}
				break;
			case R.id.history_rbtn_unidentfy1:
			case R.id.history_rbtn_unidentfy2:
				if (isSearch) {
					isSearch = false;
					viewpager.setCurrentItem(1);
				}
				break;
			}
		}
	};
	
	/**
	 * Receives the outcome of EncodeAndSend.recognize on the thread that created the fragment.
	 */
	private Handler reCognizeHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// MSG_IDENTIFY_FINISH carries the JSON answer, 1 means no result, and
			// MSG_DISCONNECT_SERVER only shows the no-result text without deleting or unlocking.
			switch(msg.what){
			case Doreso.MSG_IDENTIFY_FINISH:
				// The timer is cancelled first, so CancelTask cannot also run doNoResult for the
				// same recording.
				timer.cancel();
				isSending=false;
				result = (String) msg.obj;
				try{
					JSONArray jsonarray = new JSONArray(result);
					doResult(jsonarray);
					if(progress.isShowing()){
						progress.dismiss();
					}
					
				}catch(JSONException e){
					e.printStackTrace();
					doNoResult();
				}
				// The recording was deleted by doResult or doNoResult, so the list is rebuilt.
				invalidateUnidentityList();
				break;
			case 1:
				timer.cancel();
				doNoResult();
				break;
			case Doreso.MSG_DISCONNECT_SERVER:
				Utils.show(context, getResources().getString(R.string.noresult_big_text_left));
				break;
			}
		};
	};
	/**
	 * Runs on the Timer's own thread. It stops the recognition and posts to CancelHandler, so the
	 * view work happens on the fragment's thread.
	 */
	private class CancelTask extends TimerTask{
		@Override
		public void run() { 
			EncodeAndSend.cancelRecognize();
			CancelHandler.sendEmptyMessage(0);
		}
	}
	/**
	 * Timeout path: treats the recording as having no result.
	 */
	Handler CancelHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			doNoResult();
		}
	};
	
	/**
	 * Shows a cancelable progress dialog and then sends the stored recording in the background. If
	 * no data is found, nothing is sent and only the 15 second timer ends the wait.
	 */
	class RecognizeTask extends AsyncTask<Void, Void, Void>{
		private final long id;
		public RecognizeTask(long _id){
			id=_id;
		}
		
		@Override
		protected void onPreExecute() {
			progress = ProgressDialog.show(context, "", getResources().getString(R.string.unidentify_send));
			progress.setCancelable(true);
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			byte[] data = database.getUnidentifyData(id);
			if(data!=null){
				// The answer comes back through reCognizeHandler and not through onPostExecute.
				EncodeAndSend.recognize(data, true, reCognizeHandler, Utils.getNetworkType(context),context);
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
		}
	}
	/**
	 * Both lists share this callback. It keeps the banner frame in step with the header row and
	 * picks which radio strip is shown.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int arg2, int arg3) {
		firstitemposition = firstVisibleItem;
		// While the header is visible, its top offset is 0 or negative, and the banner frame
		// scrolls by the same amount.
		if(firstVisibleItem == 0){
			View firstView = view.getChildAt(0);
			frame.setVisibility(View.VISIBLE);
			int heightView=0;
			if(firstView != null){
				heightView=firstView.getTop();
				frame.scrollTo(0, -heightView);
			}
			// Once the header has moved up by more than the banner height minus the strip height,
			// the pinned strip replaces the upper one. With a 200 px banner and a 48 px strip, a
			// top of -160 is past -152 and switches strips.
			if(heightView<-(getResources().getDimensionPixelSize(R.dimen.history_banner_height)-getResources().getDimensionPixelSize(R.dimen.history_radiogroup_height))){
				frame_rg1.setVisibility(View.GONE);
				frame_rg2.setVisibility(View.VISIBLE);
			}else{
				frame_rg1.setVisibility(View.VISIBLE);
				frame_rg2.setVisibility(View.GONE);
			}
		}else if(firstVisibleItem>=1){
			if (frame.getVisibility() == View.VISIBLE){
				frame.scrollTo(0, getResources().getDimensionPixelSize(R.dimen.history_banner_height));
				frame.setVisibility(View.GONE);
			}
			if (frame_rg2.getVisibility()==View.GONE){
				frame_rg2.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onScrollStateChanged(AbsListView arg0, int arg1) {
	}
	
	@Override
	public void onStart() {
		super.onStart();
		Logger.e("onStart","onStart");
	}
	@Override
	public void onPause() {
		super.onPause();
		Logger.e("onPause","onPause");
	}
	@Override
	public void onStop() {
		super.onStop();
		Logger.e("onStop","onStop");
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		Logger.e("onActivityCreated","onActivityCreated");
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.e("onDestroy","onDestroy");
		// A pending CancelTask would otherwise still fire after the fragment is gone.
		if(timer!=null){
			timer.cancel();
		}
	}
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}
	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
	}
	
	/**
	 * Filled by GetHistoryName on its background thread and read on the main thread in
	 * onPostExecute and onCreateView.
	 */
	String name="";
	String url="";
	
	/**
	 * Fetches the banner description and, when a name comes back, loads the banner image into
	 * img_top.
	 */
	class GetHistoryName extends AsyncTask<Void, Void, Void>{

		@Override
		protected Void doInBackground(Void... arg0) {
			String result="";
			try {
				result = Caller.doGet("http://www.musicapp.example/app/view/pic_info?type=history");
			} catch (WSError e) {
				e.printStackTrace();
			}
			if(!TextUtils.isEmpty(result)){
				try {
					JSONObject o = new JSONObject(result);
					Banner b = new Banner();
					b.setName(o);
					b.setUrl(o);
					name = b.getName();
					url = b.getUrl();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// An empty name means the fetch or the parse failed, so the default background is
			// kept.
			if(!TextUtils.isEmpty(name)){
				new LoadImg(img_top, url, name, false).execute();
			}
		}
		
	}
}
