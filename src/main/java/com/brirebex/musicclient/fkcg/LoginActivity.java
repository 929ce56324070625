/*
 * Shows a sliding login panel whose social sign-in buttons depend on Doreso.isCH, and after a
 * successful login resumes the action named by the launching intent's "from" extra. A provider
 * button starts that provider's OAuth flow, which reports back through the shared handler. When
 * the handler receives message 1, it either toggles a track's favourite state, starts a download,
 * or does nothing when "from" is "main". The panel slides down on create, and tapping it or
 * pressing back plays the slide-up animation, whose end finishes the activity.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.util.Caller;
import com.brirebex.musicclient.share.QQLogin;
import com.brirebex.musicclient.share.RenRen;
import com.brirebex.musicclient.share.SinaWeibo;
import com.brirebex.musicclient.thread.GudgeDownloadTask;
import com.brirebex.musicclient.util.DataUtil;
import com.brirebex.musicclient.util.Utils;

public class LoginActivity extends Activity implements View.OnClickListener{
	
	private Context context;
	private FrameLayout frame_sina,frame_qq,frame_renren,frame_facebook,frame_twitter;
	private LinearLayout linear;
	private Animation anim_down,anim_up;
	/**
	 * Share text handed to each provider. The QQ and RenRen clicks overwrite it with login_share1,
	 * and the new value stays, so a later Sina click also sends login_share1.
	 */
	private String content;
	private CheckBox check_about,check_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The chosen layout decides which views initViews can find. The checkboxes are only looked
		// up in the Chinese branch, which is why their listeners are attached only under the same
		// check.
		if(Doreso.isCH) {
			setContentView(R.layout.login);
		} else {
			setContentView(R.layout.login_en);
		}
		initViews();
		
		content = getResources().getString(R.string.login_share);
		
		if(Doreso.isCH) {
			check_share.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Doreso.SHARE = isChecked;
				}
			});
			check_about.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					Doreso.ABOUT = isChecked;
				}
			});
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initViews() {
		context = this;
		if(Doreso.isCH) {
			frame_sina = (FrameLayout)findViewById(R.id.btn_fav_sina);
			frame_sina.setOnClickListener(this);
			frame_qq = (FrameLayout)findViewById(R.id.btn_fav_qq);
			frame_qq.setOnClickListener(this);
			frame_renren = (FrameLayout)findViewById(R.id.btn_fav_renren);
			frame_renren.setOnClickListener(this);
			check_share = (CheckBox)findViewById(R.id.login_check_share);
			check_about = (CheckBox)findViewById(R.id.login_check_about);
		} else {
			frame_facebook = (FrameLayout)findViewById(R.id.btn_fav_facebook);
			frame_facebook.setOnClickListener(this);
			frame_twitter = (FrameLayout)findViewById(R.id.btn_fav_twitter);
			frame_twitter.setOnClickListener(this);
		}
		linear = (LinearLayout)findViewById(R.id.login_linear);
		// The down animation plays right away at the end of initViews. The up animation's end
		// callback is the only place this class calls finish.
		anim_down = AnimationUtils.loadAnimation(context, R.anim.translate_down);
		anim_up = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_up);
		anim_up.setAnimationListener(new Animation.AnimationListener() {
			
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animation animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animation animation) {
				LoginActivity.this.finish();
			}
		});
		
		linear.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				linear.startAnimation(anim_up);
				// Disabling clicks keeps further taps from restarting the closing animation while
				// it runs.
				linear.setClickable(false);
			}
		});
		linear.startAnimation(anim_down);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btn_fav_sina:{
			SinaWeibo sina = new SinaWeibo(context, "", content, handler, true);
			sina.oauth();
		}break;
		case R.id.btn_fav_qq:{
			// The QQ button is disabled before OAuth starts, and nothing in this class enables it
			// again.
			frame_qq.setClickable(false);
			content = getResources().getString(R.string.login_share1);
			QQLogin qq = new QQLogin(context, content, "http://www.musicapp.example/Public/Images/share_logo.png", handler);
			qq.oauth();
		}break;
		case R.id.btn_fav_renren:{
			content = getResources().getString(R.string.login_share1);
			RenRen renren = new RenRen(context, "", content, handler, true);
			renren.oauth();
		}break;
		default:break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result;
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			
			linear.startAnimation(anim_up);
			
			// Returning true consumes the back key, so the activity is not closed at once; it
			// closes when anim_up ends.
			result = true;
		}else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	/**
	 * Receives results from the provider login classes. It is built during activity construction,
	 * so messages are handled on the thread that created the activity.
	 */
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(msg.what == 1) {
				Intent intent = getIntent();
				// Each branch calls getStringExtra("from") and dereferences the result, so the
				// launching intent must supply this extra.
				if(intent.getStringExtra("from").equals("main")) {
					
				} else if(intent.getStringExtra("from").equals("favourite")) {
					MusicTrack track = (MusicTrack) intent.getSerializableExtra("track");
					String md5 = track.getUrl();
					// A track URL shorter than 32 characters is treated as having no md5, and the
					// favourite toggle is silently skipped.
					if(md5.length()>= 32) {
						DataUtil gudgeManager = new DataUtil(context);
						// The toggle follows the local favourites store. An existing md5 is sent
						// as "cancel_love", deleted locally and reported as "cancel" with code 1.
						// A new one is sent as "love", stored and reported as "favor" with code 2.
						if (DoresoApp.getInstance().isFavoriteExistViaMd5(md5)) {
							/*
							 * 
							 * 删除喜欢
							 */
							Caller.doSend(gudgeManager.getUserid(), md5, "cancel_love");
							DoresoApp.getInstance().deleteFavorite(md5);
							Toast.makeText(context, getResources().getString(R.string.single_deletesuccess), Toast.LENGTH_SHORT).show();
							Utils.oauthSendToServer(context,"cancel", md5, DoresoApp.handler_getFavouriteResult, 1);
						}
						else {
							/*
							 * 
							 * 添加喜欢
							 */
							Caller.doSend(gudgeManager.getUserid(), md5, "love");
							DoresoApp.getInstance().addToFavorite(1, true, Utils.buildData(track).getBytes(), track.getTitle(), 0, true, md5, Utils.getCurrentTime());
							Toast.makeText(context, getResources().getString(R.string.single_addsuccess), Toast.LENGTH_SHORT).show();
							Utils.oauthSendToServer(context,"favor", md5, DoresoApp.handler_getFavouriteResult, 2);
						}
					}
				}else if(intent.getStringExtra("from").equals("download")) {
					MusicTrack track = (MusicTrack) intent.getSerializableExtra("track");
					// Starts the download for the track passed in the intent, then reports a
					// "down" action for its URL.
					new GudgeDownloadTask(LoginActivity.this, track).execute();
					Utils.oauthSendToServer(context,"down", track.getUrl());
				}
			}
		}
	};

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards every activity result to the QQ login object so its authorization flow can
		// complete.
		QQLogin.mtencent.onActivityResult(requestCode, resultCode, data);
	}
	
}
