/*
 * Runs the record-and-identify screen: tapping the record button plays a grow animation, and when
 * it ends a Record thread starts, along with three drawing threads that follow the live volume. A
 * 12 second timer, a second tap, or a lost connection moves the screen into searching(), which
 * either lets the record thread send its query or stores the audio as unidentified. Replies come
 * back through record_handler and are routed by doResult to a single-result, multi-result or
 * no-result screen. clear() and clearView() undo the timers, threads and views on pause, on cancel
 * and when the static back handler fires. The shared result and jsonarray fields are written by
 * both the search flow and the daily-recommendation task.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.WSError;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.api.impl.MusicTrackFunctions;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.thread.Circle_bottom;
import com.brirebex.musicclient.thread.Circle_top;
import com.brirebex.musicclient.thread.EncodeAndSend;
import com.brirebex.musicclient.thread.Record;
import com.brirebex.musicclient.thread.RecordQueue;
import com.brirebex.musicclient.thread.RoteThread;
import com.brirebex.musicclient.util.CheckVersionAsync;
import com.brirebex.musicclient.util.DataUtil;
import com.brirebex.musicclient.util.Logger;
import com.brirebex.musicclient.util.Utils;
import com.brirebex.musicclient.widget.CircleBottomView;
import com.brirebex.musicclient.widget.CircleTopView;
import com.brirebex.musicclient.widget.RoteView;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @description 主界面
 *
 */
public class MainFragment extends Fragment implements View.OnClickListener{
		

		//变量初始化
		private JSONArray jsonarray = null; //声明一个JSONArray对象
		/**
		 * Inflated root view from onCreateView; initViews finds every widget below inside it.
		 */
		private View layoutview;
		private Animation anim_big,anim_line,anim_rote,anim_little,anim_reduce;
		private ImageView btn_record,img_record_big,img_record_little,img_line,img_search;
		private Button img_record_cancel;
		private Circle_bottom bottom = null;
		private Circle_top top = null;
		private TextView text_song;
		/**
		 * Raw reply text, shared by the recognition reply in record_handler and the Recommand
		 * task, so whichever writes last wins.
		 */
		private String result = "";
		private Record record_thread;
		private CircleBottomView circleBottomView;
		private CircleTopView circleTopView;
		private RoteThread rote;
		private  RoteView roteview;
		/**
		 * timer fires SearchTask to end recording; timer_timeout fires TimeOutTask once searching
		 * has begun; timer_ip and task_ip are declared here but not scheduled in this class.
		 */
		private Timer timer,timer_ip,timer_timeout;
		private TimerTask task_search,task_ip,task_timeout;
		private Context context ;
		private Vibrator vibrator;
		private LinearLayout linear_recommand;
		private SharedPreferences preference;
		private SharedPreferences.Editor editor;
		/**
		 * Static, so the recording state is one value for the whole process, not one per fragment;
		 * onClick reads it to choose between starting and stopping.
		 */
		public static boolean isRecord = false;
		/**
		 * Set to false by MSG_DISCONNECT_SERVER; searching() then takes the offline path (type 3)
		 * instead of asking the record thread for a result.
		 */
		private boolean isConnect = true;
		/**
		 * section is the volume bucket from 1 to 10 passed to the circle views; app_updata holds
		 * the stored first_login value.
		 */
		private int section = 0,app_updata=0;	
		
		
		@Override
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			// Runs in onCreate rather than onCreateView, so the animations, preferences and update
			// check happen once per fragment instance, not each time the view is rebuilt.
			createInit();
		}

		// Fragment的生命周期:
	    // onAttch() -> onCreat() -> onCreatView() -> onActivityCreated() -> onStart() -> onResume(): Fragment可见
	    // onPause() -> onStop() : Fragment不可见
		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
		{
			layoutview = inflater.inflate(R.layout.zhuye, null);
			
			//初始化view控件
			initViews(layoutview);
			// A song name left by an earlier Recommand run is shown again without another network
			// request; only the initial "unknown" or an empty name triggers a new fetch.
			if (!(songname.equals("unknown")) && !(TextUtils.isEmpty(songname))) {
				text_song.setText(songname);
			}else {
				//获得每日推荐歌曲
				new Recommand().execute();
			}
			return layoutview;
		}
		
		
		@Override
		public void onPause() {
			super.onPause();
			// Leaving the screen cancels any recording or search in progress, so a timer cannot
			// open a result screen while the fragment is hidden.
			clear();
			clearView();
		}

		@Override
		public void onResume() {
			super.onResume();
		}

		@Override
		public void onStop() {
			super.onStop();
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		private void createInit() {
			context = getActivity();
			//监听退出
			Doreso.hand_main_back = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					super.handleMessage(msg);
					clear();
					clearView();
				}
			};
			
			// 视图动画加载
			anim_big = AnimationUtils.loadAnimation(context, R.anim.record_scale_big);
			anim_big.setFillAfter(true);
			anim_little = AnimationUtils.loadAnimation(context, R.anim.record_scale_little);
			anim_little.setFillAfter(true);
			anim_line = AnimationUtils.loadAnimation(context, R.anim.main_img_line_anim);
			anim_line.setFillAfter(true);
			anim_rote=AnimationUtils.loadAnimation(context, R.anim.searchrote);
			// The searching spin arms an 8.5 second no-result timeout when it starts; if the
			// animation ends first, the timeout is cancelled.
			anim_rote.setAnimationListener(new Animation.AnimationListener() {   
		        @Override  
		        public void onAnimationStart(Animation animation) {  
		        	/** 搜索超时后提示  */
		        	task_timeout = null;
		        	task_timeout = new TimeOutTask();
		        	timer_timeout = null;
		        	timer_timeout = new Timer();
		        	timer_timeout.schedule(task_timeout, 8500); 
		        } 	                
		        @Override  
		        public void onAnimationRepeat(Animation animation) {  
		              
		        }  
		        @Override  
		        public void onAnimationEnd(Animation animation) {  
		        	if(timer_timeout != null){
		        		timer_timeout.cancel();
		        	}
		        }   
		    });   
			
			anim_reduce = AnimationUtils.loadAnimation(context, R.anim.record_reduce);
			anim_reduce.setFillAfter(true);
			
			// Recording waits for the grow animation to end, so a tap starts capture only after
			// the button has finished enlarging.
			anim_big.setAnimationListener(new Animation.AnimationListener() {				
				@Override
				public void onAnimationStart(Animation animation) {
				}		
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				@Override
				public void onAnimationEnd(Animation animation) {
					//点击图标播放动画后执行
					startRecord();
				}
			});			
				
			// Holds the first_login flag; CheckVersionAsync is given the editor, which is how
			// value 2 can be written later.
			preference = context.getSharedPreferences("app_first", Context.MODE_PRIVATE);
			editor = preference.edit();
			app_updata = preference.getInt("first_login", 0);
		    // first_login 0 means the first launch: it is set to 1 and the old shortcut is
		    // removed. Later launches (1) check for a new version; 2, written when the user
		    // declined an update, skips both steps.
		    if (app_updata == 2) {
			} else if (app_updata == 0) {
				//第一次进入，存储
				editor.putInt("first_login", 1);
				editor.commit();
		        //删除之前的快捷方式
				delShortcut();
			} else {
				new CheckVersionAsync(context, editor).execute();
			}
			
			// Used by doResult to signal a match when the shake setting is on.
			vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE); 
		}
		
		/**
		 * Besides binding views, it registers this fragment as click listener for the record
		 * button, the recommendation bar and the cancel button, which onClick tells apart by id.
		 */
		private void initViews(View view) {

			btn_record = (ImageView) view.findViewById(R.id.btn_record);
			btn_record.setOnClickListener(this);
			circleBottomView = (CircleBottomView) view.findViewById(R.id.circlebottomview);
			circleTopView = (CircleTopView) view.findViewById(R.id.circletopview);
			roteview = (RoteView) view.findViewById(R.id.roteview);
			img_record_big = (ImageView) view.findViewById(R.id.main_btn_record_lbig);
			img_record_big.setBackgroundDrawable(Utils.getDrawable(R.drawable.record_big, context));
			img_record_little = (ImageView) view.findViewById(R.id.main_btn_record_little);
			img_record_little.setBackgroundDrawable(Utils.getDrawable(R.drawable.record_little, context));
			img_search = (ImageView) view.findViewById(R.id.main_img_search);
			img_search.setBackgroundDrawable(Utils.getDrawable(R.drawable.searching, context));
			linear_recommand = (LinearLayout) view.findViewById(R.id.main_recommand_linear);
			linear_recommand.setBackgroundDrawable(Utils.getDrawable(R.drawable.recommandbg, context));
			linear_recommand.setOnClickListener(this);
			img_line = (ImageView) view.findViewById(R.id.main_img_line);
			img_line.setBackgroundDrawable(Utils.getDrawable(R.drawable.line, context));
			img_line.setVisibility(View.INVISIBLE);
			text_song = (TextView) view.findViewById(R.id.main_text_song);              
			img_record_cancel = (Button) view.findViewById(R.id.main_img_record_cancle);
			img_record_cancel.setOnClickListener(this);
		}
		
		
		/** 停止录音及UI恢复 */
		private void restoreUI() {
			// Marks the record thread both finished and cancelled so it stops capturing; clear()
			// later reads the cancel state to decide whether to abort the network send.
			if(record_thread != null){
				record_thread.setFinish(true);//send thread end
				record_thread.setCancel(true);
			}
			stopRecord();
		}
		
		/**
		 * Passes false to the three drawing threads so their loops can end; the null check skips
		 * this when no recording has started since the fragment was created.
		 */
		private void stopRecord(){
			isRecord = false;
			if(bottom != null && top != null && rote != null ){
				bottom.setIsRecord(isRecord);
				top.setIsRecord(isRecord);
				rote.setIsRecord(isRecord);
			}
		}
		
		/** 提示 */
		private void showToast(String str){
			Toast.makeText(context, str, Toast.LENGTH_SHORT).show();
		}
		
		/**
		 * Vibrator pattern: no delay, vibrate for 800 ms, then two zero-length entries; played
		 * with repeat -1, so once.
		 */
		long[] pattern = { 0, 800, 0, 0 };
		/**点击停止录音控制 */
		private void searching(){
			// Shared by the 12 second timer and a second tap: it locks the button, starts the
			// searching animations, which arm the timeout, and cancels the auto-stop timer so it
			// cannot fire a second time.
			showToast(getResources().getString(R.string.searching));
			// 底部"录音图标"缩小后播放下一个动画
			btn_record.startAnimation(anim_little);
			btn_record.setClickable(false);
			img_record_cancel.setVisibility(View.GONE);
			stopRecord();
			img_line.clearAnimation();
			img_line.setVisibility(View.INVISIBLE);
			img_search.startAnimation(anim_rote);		
			img_record_big.startAnimation(anim_reduce);
			if(task_search != null){
				task_search.cancel();
				task_search = null;
			}
			if(timer != null){
				timer.cancel();
				timer = null;
			}
			// With network, a known server address and no disconnect reported, the record thread
			// is told to finish and send; any other case stores the audio locally as unidentified.
			if(Utils.isNetworkEnable(context)){
				if(!Doreso.IP_NAME.equals("") && isConnect){
					QBHSearch(1);						
				}else{
					QBHSearch(3);
				}	
			}else {
				QBHSearch(3);
			}	
		}
		
		/**
		 * 开始录音
		 */
		private void startRecord() {
			//开始录音搜索		
			showToast(getResources().getString(R.string.recording));
			// Set before the threads are built so each receives true through setIsRecord.
			isRecord = true;
			// 显示退出录音界面的图标
			img_record_cancel.setVisibility(View.VISIBLE);

			// 录音12秒后自动开始搜索
			timer = new Timer();
			// After 12 seconds SearchTask posts to searchHandler, giving the same result as
			// tapping the button a second time.
			task_search = new SearchTask();
			timer.schedule(task_search, 12000);
			img_line.setVisibility(View.VISIBLE);
			img_line.startAnimation(anim_line);			
			// New drawing threads are made for each recording; stopRecord only flips their flags,
			// so the old instances are not reused.
			bottom = null;
			bottom = new Circle_bottom(circleBottomView, context);
			bottom.setIsRecord(isRecord);
			bottom.start(); // 开启圆形进度
			top = null;
			top = new Circle_top(circleTopView, context);

			top.setIsRecord(isRecord);
			top.start(); // 开启圆形进度

			rote = null;
			rote = new RoteThread(roteview);
			rote.setIsRecord(isRecord);
			rote.start(); // 开启圆形扫描

			// 未设置 IP 时读取保存的 IP
			if (TextUtils.isEmpty(Doreso.IP_NAME)) {
				// Falls back to Doreso.Default_IP when the "ip" preferences hold no IPNAME.
				Doreso.IP_NAME = context.getSharedPreferences("ip", Context.MODE_PRIVATE).getString("IPNAME", Doreso.Default_IP);
				Logger.e("IPNAME", Doreso.IP_NAME);
			}
			// A connection error counts for this recording only.
			isConnect = true;
			// The record thread starts last, after the drawing threads exist, since its volume
			// messages call bottom.setSection and top.setSection.
			QBHSearch(0);
			// 隐藏进入录音界面的图标
			isGone();
		}
		private void isGone() {
			// Tells the activity, through its shared handler, to hide the navigation group, and
			// hides the recommendation bar so only the recording UI stays.
			Message msg = new Message();
			msg.what = Doreso.IsGone;
			// IsGone is sent when recording starts and IsVisibility when the views are reset.
			Doreso.hand_radiogroup.sendMessage(msg);
			linear_recommand.setVisibility(View.GONE);
		}
		
		/**
		 * Reverse of isGone, called from clearView.
		 */
		private void isVisibility(){
			Message msg = new Message();
			msg.what = Doreso.IsVisibility;
			Doreso.hand_radiogroup.sendMessage(msg);
			linear_recommand.setVisibility(View.VISIBLE);
		}
		
		
		/// Handler
		Handler searchHandler = new Handler(){
			// Moves the timer's call onto the thread that created this handler, so searching()
			// changes views there and not on the Timer thread.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				searching();
			}
		};
		
		/**
		 * Receives messages from the Record thread; every message except a volume update or a
		 * finished identification first restores the floating player window.
		 */
		Handler record_handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// 音量和结果以外的消息先恢复悬浮窗
				if(msg.what!=Doreso.MSG_VOL_CHANGE&&msg.what!=Doreso.MSG_IDENTIFY_FINISH)
				{
					showFloatView();
				}
				
				// Message code 1 and MSG_NOT_CONNECT both open the no-result screen with "1";
				// MSG_NOT_CONNECT also stops recording first.
				switch (msg.what) {
						case 1:
						{
							Intent intent = new Intent(context, NoResultActivity.class);
							intent.putExtra("noresult", "1");
							startActivity(intent);
							break;
						}
						case Doreso.MSG_VOL_CHANGE: // 录音音量
							// Buckets the volume into sections 1 to 10 by fixed limits, e.g. 1.0
							// is not below 0.8 but is below 1.2, so section 3; anything 4.0 or
							// above gives 10.
							double vol = (Double)msg.obj;
			                if (vol < 0.6) {
			                    section = 1;
			                } else if (vol < 0.8) {
			                    section = 2;
			                } else if (vol < 1.2) {
			                    section = 3;
			                } else if (vol < 2.5) {
			                    section = 4;
			                } else if (vol < 2.8) {
			                    section = 5;
			                } else if (vol < 3.2) {
			                    section = 6;
			                } else if (vol < 3.5) {
			                    section = 7;
			                } else if (vol < 3.8) {
			                    section = 8;
			                } else if (vol < 4.0) {
			                    section = 9;
			                } else {
			                    section = 10;
			                }
				            // Assumes startRecord has created bottom and top, as volume messages
				            // come only from a record thread that startRecord started.
				            bottom.setSection(section);
				            top.setSection(section);		
					        break;
						case Doreso.MSG_DISCONNECT_SERVER:
							// Only records the error; it takes effect when searching() next runs
							// and chooses type 3.
							isConnect = false;
							break;
						case Doreso.MSG_IDENTIFY_FINISH: // 搜索结果
							// Recording is stopped before parsing, so the drawing threads end
							// whether or not the reply turns out to be valid.
							restoreUI(); // 停止录音
								// 根据handle传过来的录音结果判断是否成功
							result = (String) msg.obj;
							try {
								// A reply that is not a JSON array throws and lands in the catch,
								// which opens the no-result screen with "1".
								jsonarray = new JSONArray(result);
								if (jsonarray != null) {
									doResult();
								}else {									
									showFloatView();
									Intent intent = new Intent(context, NoResultActivity.class);
									intent.putExtra("noresult", "1");
									startActivity(intent);
								}
							} catch (JSONException e) {
								showFloatView();
								Intent intent = new Intent(context, NoResultActivity.class);
								intent.putExtra("noresult", "1");
								startActivity(intent);
							}
							break;
						case Doreso.MSG_NOT_CONNECT:
							restoreUI(); // 恢复录音界面的UI
							// 跳转到没有搜索结果界面
							Intent intent = new Intent(context, NoResultActivity.class);	
							intent.putExtra("noresult", "1");
							startActivity(intent);				
							break;
					}	
			}
		};
		
		/**
		 * @description 显示搜索返回结果
		 * result结果title
		 * **/
		private void doResult(){
			// Builds the title list from at most the first two tracks, then picks the screen by
			// track count: exactly one opens the single-result screen, any other count opens the
			// multi-result list.
			StringBuilder desc = new StringBuilder();
			MusicTrack[] music = null;
			
			try {
				if (jsonarray != null) {
					music = MusicTrackFunctions.getTracks(jsonarray);
				}
				int length ;
				// Caps the titles kept for the history entry at two, e.g. five tracks give
				// "title1\ntitle2\n".
				if (music.length > 2) {
					length = 2;
				}else {
					length = music.length;
				}
				
				for (int i = 0; i < length; i++) {
					desc.append(music[i].getTitle()).append("\n");
				}
				if (length == 1) {					
					// Removes the first and last characters, the array brackets, so the single
					// element can be parsed as an object; e.g. "[{...}]" becomes "{...}".
					result = result.substring(1, result.length() - 1);
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.has("error_code")) {
							// Error code 10002 is handled as no match: the auto-stop timer is
							// cancelled and the no-result screen opens.
							if (jsonObject.get("error_code").toString().equals("10002")) {									
								if (task_search != null) {
									task_search.cancel();// 定时器关闭
									timer.cancel();
								}
								showFloatView();
								Intent intent = new Intent(context, NoResultActivity.class);
								intent.putExtra("noresult", "1");
								startActivity(intent);
							}
						} else {
							// A match is saved to history with the object text as bytes, then the
							// single-result screen opens for that track.
							MusicTrack track = music[0];
							DoresoApp
							.getInstance()
							.addToHistory(1, true, result.getBytes(),
									track.getTitle(), 10, false, track.getUrl(),
									Utils.getCurrentTime());
							if (Doreso.SHAKE_ISOPEN == Doreso.SHAKE_OPEN) {
								vibrator.vibrate(pattern, -1);
							}
							Logger.e("single", "00000");
							SingleResultActivity.launch(getActivity(), track,1,1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}else {
					// Any count other than one, including zero, takes this branch: the whole reply
					// goes to history with the joined titles, and the full array is passed to the
					// multi-result screen as a string.
					DoresoApp
					.getInstance()
					.addToHistory(0, true, result.getBytes(),
								desc.toString(), 10,
								Utils.getCurrentTime());
					if (Doreso.SHAKE_ISOPEN == Doreso.SHAKE_OPEN) {
						vibrator.vibrate(pattern, -1);
					}
					Intent intent = new Intent(context,MultiResultActivity.class);
					intent.putExtra("multi_", jsonarray.toString());
					startActivity(intent);
					showFloatView();
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		/// Task
		private class SearchTask extends TimerTask {

			/**
			 * Runs on the Timer thread, so it only posts a message and leaves all UI work to
			 * searchHandler.
			 */
			@Override
			public void run() {
				// 录音时间到，开始搜索
				searchHandler.sendEmptyMessage(Doreso.RECORD_COPLETE);
			}
		}
		
		/**
		 * When run, starts a new recording thread through QBHSearch(0).
		 */
		private class IPTask extends TimerTask {

			@Override
			public void run() {
				// 开始录音
				QBHSearch(0);
			}
		}
		
		/**
		 * Runs 8.5 seconds after the searching spin starts, unless the spin's end or clear()
		 * cancels it first; it opens the no-result screen with "1".
		 */
		private class TimeOutTask extends TimerTask {

			@Override
			public void run() {
				Intent intent = new Intent(context,NoResultActivity.class);
				intent.putExtra("noresult", "1");
				startActivity(intent);
			}
		}
		
		
		
		/** start/stop record */
		public void QBHSearch(int record_type)
		{
			// record_type is 0 to start recording, 1 to let the record thread finish and send its
			// query, 2 to cancel, and any other value to save the recording as unidentified.
			if(record_type ==0)//start
			{				
				RecordQueue recordQueue_one = new RecordQueue();	
				record_thread = new Record(recordQueue_one,record_handler,
						Utils.isNetworkEnable(context),Utils.getNetworkType(context),context);
				record_thread.start();
			}
			else if(record_type==1)//query in the background
			{
				if(record_thread != null)
				{
					// A connection error already seen by the record thread is shown to the user,
					// but the thread is still told to finish.
					if(record_thread.connectionError){
						Toast.makeText(context, getResources().getString(R.string.connect_error), Toast.LENGTH_LONG).show();
					}
					record_thread.setFinish(true);
				}
			}
			else if(record_type==2)//cancle
			{
				restoreUI();
			}
			else//query when time out
			{
				// Only acts when audio was captured: the bytes are added to the unidentified list,
				// the buffer is reset so they are not stored twice, and the no-result screen opens
				// with "2".
				if(DoresoApp.getInstance().getLastRecordStream().size()!=0)
				{
					DoresoApp.getInstance().addToUnidentify(1, false, DoresoApp.getInstance().getLastRecordStream().toByteArray(), null, 10, Utils.getCurrentTime());
					DoresoApp.getInstance().getLastRecordStream().reset();
					clear();
					Intent intent = new Intent(context, NoResultActivity.class);	
					intent.putExtra("noresult", "2");
					startActivity(intent);				
					restoreUI(); 
				}
			}
			
		}
			
		/**
		 * Stops everything a recording can leave running: the record thread, both timers and any
		 * pending send. Called on pause, on cancel, from the back handler and from the offline
		 * path.
		 */
		private void clear()
		{
			restoreUI();
			btn_record.setClickable(true);
			if(task_search!=null)
			{
				task_search.cancel();
			}	
			if(task_timeout!=null)
			{
				task_timeout.cancel();
				timer_timeout.cancel();
				task_timeout = null;
				timer_timeout = null;
			}
			if(timer!=null)
			{
				timer.cancel();
			}
			if(record_thread!=null)
			{
				// The network request in progress is cancelled only when the record thread reports
				// being cancelled; the flag is then cleared for the next recording.
				if(EncodeAndSend.nmc!=null&&record_thread.isIscancel())
				{
					EncodeAndSend.nmc.cancel();
				}
				record_thread.setIscancel(false);
			}
		}
		
		/**
		 * Returns the drawings to zero, stops every animation and shows the navigation and
		 * recommendation again, so the screen looks as it did before recording.
		 */
		private void clearView(){
			roteview.setSweeprote(0);
			circleBottomView.set_grayRoundSize(0);
			circleTopView.set_roundSize(0);
			btn_record.clearAnimation();
			img_record_big.clearAnimation();
			img_search.clearAnimation();
			img_record_cancel.setVisibility(View.GONE);
			isVisibility();
			img_line.clearAnimation();
			img_line.setVisibility(View.INVISIBLE);
		}
		
		@Override
		public void onClick(View v) {
			// Dispatches on view id among the three listeners that initViews registered.
			switch (v.getId()) {
			case R.id.main_recommand_linear:
				if (music!=null) {
					SingleResultActivity.launch(context, music,2, 1);
				}
				break;
			case R.id.btn_record:
				// A tap while recording stops it early and searches; otherwise any playback is
				// stopped and the float window hidden before the grow animation leads into
				// startRecord.
				if (isRecord) {
					searching();
				}else {
					
					MobclickAgent.onEvent(context, "main_record");
					// Player or float-window failures are ignored so they never block a new
					// recording.
					try{
						//stop playback before start record
						if(DoresoApp.getInstance().getPlayerEngineInterface()!=null&&DoresoApp.getInstance().getPlayerEngineInterface().isPlaying())
						{
							DoresoApp.getInstance().getPlayerEngineInterface().stop();
						}
						DoresoApp.getInstance().dismissFloatWindow();
					}
					catch(Exception e)
					{
						
					}	
					// Recording itself starts from the anim_big end listener set up in createInit.
					btn_record.startAnimation(anim_big);		
				}
				break;
			case R.id.main_img_record_cancle:
				// 点击“退出”按钮
				showFloatView();
				clear();
				clearView();
				break;
			}
		}
		
		/**
		 * Shows the floating player for the playlist's selected track; any exception, such as no
		 * player engine yet, is ignored.
		 */
		private void showFloatView(){
			try{
				DoresoApp.getInstance().showFloatWindow(Utils.wrapEntry(DoresoApp.getInstance().getPlayerEngineInterface().getPlaylist().getSelectedTrack()));
			}catch(Exception e){										
			}
		}
		
		//删除之前的快捷方式
		private void delShortcut() {
			// Needs the fragment to be attached, because getString is called on it and the context
			// is cast to Activity to build the launcher component name.
			Intent shortcut = new Intent("com.android.launcher.action.UNINSTALL_SHORTCUT");
			// 获取当前应用名称
			String title = getString(R.string.app_name);

			shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, title);
			// Component class name is the package name, a dot, and the hosting activity's local
			// class name.
			String appClass = context.getPackageName() + "." + ((Activity) context).getLocalClassName();
			ComponentName comp = new ComponentName(context.getPackageName(), appClass);
			shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT,
					new Intent(Intent.ACTION_MAIN).setComponent(comp));
			context.sendBroadcast(shortcut);
		}
		

		/**
		 * Fetches the daily recommendation off the UI thread and shows the first track's title;
		 * the track is kept in music for the recommendation bar's click.
		 */
		class Recommand extends AsyncTask<Void, Void, Void> {
			@Override
			protected Void doInBackground(Void... params) {
				// Built before the request and not stored.
				new DataUtil(context);
				try {
					StringBuffer sb = new StringBuffer(MusicHunterGet2ApiImpl.RECOMMAND_EVERYDAY);
					result = Caller.doGet(sb + "");	
				} catch (WSError e) {
					e.printStackTrace();
					// Not the last search's reply, which the same field may still hold.
					result = "";
				}
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				try {
					// Parses the outer result field that doInBackground wrote, not the Void
					// parameter. The record flow writes the same field in case MSG_IDENTIFY_FINISH.
					jsonarray = new JSONArray(MainFragment.this.result);
				} catch (JSONException e) {
					e.printStackTrace();
					jsonarray = null;
				}
				if (jsonarray != null) {
					try {
						// Takes the first track only; the artist name is stored but not shown on
						// this screen.
						MusicTrack[]  track = MusicTrackFunctions.getTracks(jsonarray);
						MainFragment.this.music = track[0];
						singername = track[0].getArtistName();
						songname = track[0].getTitle();
						text_song.setText(songname);
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
		}
		/**
		 * Declared after the methods that use them; songname begins as "unknown", which is how
		 * onCreateView knows no recommendation has loaded yet.
		 */
		private MusicTrack music = null;
		private String songname = "unknown";
		private String singername = "unknown";
}
