/*
 * Shows the splash screen, records the display size and density in static Doreso fields, and
 * starts InitService on each resume. onResume runs the downward logo animation; when it ends, a
 * Timer fires Task after 1500 ms. Task posts an empty message to the handler, so starting
 * WXEntryActivity and finishing the splash happen on the main thread.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.services.InitService;
import com.brirebex.musicclient.wxapi.WXEntryActivity;

import java.util.Timer;
import java.util.TimerTask;

public class SplashActivity extends Activity {
	private FrameLayout frame;
	private ImageView img_color, img_logo;
	private Animation anim_first, anim_second;
	/**
	 * Created with the activity on the main thread, so handleMessage runs there even though the
	 * message is sent from the Timer thread.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			Intent i = new Intent(getApplicationContext(), WXEntryActivity.class);
			startActivity(i);
			SplashActivity.this.finish();
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MobclickAgent.onError(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.splash);
		initview();
		init();
	}

	private void init() {		
		// Fills the static width, height and density once per onCreate, after the layout is set.
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		float density = metric.density; // 屏幕密度
		Doreso.WIDTHPIX=metric.widthPixels;
		Doreso.HEIGHTPIX=metric.heightPixels;
		Doreso.DENSITY=density;
	}

	private void cmccInit() 
	{
		Intent intent = new Intent(this, InitService.class);
		startService(intent);
	}

	private void initview() {
		frame = (FrameLayout) findViewById(R.id.splash_frame);
		img_color = (ImageView) findViewById(R.id.splash_img_color);
		img_logo = (ImageView) findViewById(R.id.splash_img_logo);
		anim_first = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.translate_splashdown); // 向下移动
		// Keeps the logo where the move ends instead of snapping back to its start.
		anim_first.setFillAfter(true);
		anim_second = AnimationUtils.loadAnimation(getApplicationContext(),
				R.anim.splash_scale_big); // 放大
		anim_second.setInterpolator(new AccelerateInterpolator());
		anim_second.setFillAfter(true);
		anim_first.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

				// A new Timer is made each time because onPause cancels the old one, and a
				// cancelled Timer cannot schedule again.
				timer = new Timer();
				task = new Task();
				timer.schedule(task, (1500));
			}
		});
		anim_second.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation arg0) {

			}

			@Override
			public void onAnimationRepeat(Animation arg0) {

			}

			@Override
			public void onAnimationEnd(Animation arg0) {

			}
		});
	}

	private Timer timer;
	private TimerTask task;

	@Override
	protected void onResume() {
		super.onResume();
		img_logo.startAnimation(anim_first);
		// Runs on every resume, so InitService receives a start command each time the splash comes
		// back.
		cmccInit();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The hand-off waits while the splash is away; the next resume schedules it again.
		if (timer != null) {
			timer.cancel();
		}
	}

	private class Task extends TimerTask {

		@Override
		public void run() {

			// The handler does not read the what value; any message triggers the hand-off.
			handler.sendEmptyMessage(0);
		}
	}

}
