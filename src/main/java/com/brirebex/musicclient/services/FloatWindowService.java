/*
 * Shows a small floating cover image over other apps, which the user can drag vertically or tap to
 * open the result screen for the player's selected track. onStart turns the intent's operation and
 * track into a handler message. Show and change are posted after one second, while hide is sent at
 * once. The handler adds or removes the single view built in onCreate, guarding each add and
 * remove with isAdded. It does not add the view while the result screen is on top.
 */
package com.brirebex.musicclient.services;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnTouchListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;

import com.brirebex.musicclient.fkcg.R;
import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.api.MusicTrack;
import com.brirebex.musicclient.api.impl.MusicHunterGet2ApiImpl;
import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.fkcg.SingleResultActivity;
import com.brirebex.musicclient.thread.AsyncLoadImageTask;
import com.brirebex.musicclient.util.Utils;

public class FloatWindowService extends Service {

	public static final String OPERATION = "operation";
	public static final int OPERATION_SHOW = 100;
	public static final int OPERATION_HIDE = 101;
	public static final int OPERATION_CHANGE = 102;
	/**
	 * Static, so these are shared by every instance. The touch listener also edits params in place
	 * while dragging.
	 */
	private static WindowManager wm;
	private static LayoutParams params;
	private View floatView;
	private ImageView floatcover;
	private ActivityManager mActivityManager;
	private Bitmap bitmap;
	private int operation;
	private MusicTrack track;
	/**
	 * Records whether floatView is attached to the window manager. Each addView and removeView is
	 * paired with a change to this flag, so the view is not added twice or removed when absent.
	 */
	private boolean isAdded = false;
	private static final int SHOW = 200;
	private static final int HIDE = 201;
	private static final int CHANGE = 202;

	private android.os.Handler mHandler = new android.os.Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SHOW:
				if (!isAdded) {
					if (!isPlayer()) {
						try {
							AsyncLoadImageTask.disPlay(floatcover,
									MusicHunterGet2ApiImpl
											.buildSmallImageUrl(track.getUrl()));
						} catch (Exception e) {
							// If the track is missing or the URL cannot be built, the foreground
							// image is cleared. The rounded default cover set as the background in
							// createFloatView then shows through.
							floatcover.setImageBitmap(null);
						}
						wm.addView(floatView, params);
						isAdded = true;
					}
				}
				break;
			case HIDE:
				if (isAdded) {
					wm.removeView(floatView);
					isAdded = false;
				}
				break;
			// Unlike SHOW, this reloads the cover even when the view is already visible, then
			// attaches it only if it is hidden and the result screen is not on top.
			case CHANGE:
				try {
					AsyncLoadImageTask.disPlay(floatcover,
							MusicHunterGet2ApiImpl.buildSmallImageUrl(track
									.getUrl()));
				} catch (Exception e) {
					floatcover.setImageBitmap(null);
				}

				if (!isAdded) {
					if (!isPlayer()) {
						wm.addView(floatView, params);
						isAdded = true;
					}
				}

				break;

			}
		}
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// The default cover must be loaded and rounded before createFloatView, which uses bitmap
		// as the view's background.
		bitmap = ((BitmapDrawable) Utils.getDrawable(R.drawable.man_default,
				getApplicationContext())).getBitmap();
		bitmap = Utils.getRoundedCornerBitmap(bitmap);
		createFloatView();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Drops any pending delayed SHOW or CHANGE, so nothing re-adds the view after the service
		// is gone.
		mHandler.removeCallbacksAndMessages(null);
		if (isAdded) {
			wm.removeView(floatView);
			isAdded = false;
		}
	}

	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		try {
			// A missing extra defaults to show. If intent is null, the exception is caught and the
			// previous operation and track stay. The initial operation of 0 matches no case.
			operation = intent.getIntExtra(OPERATION, OPERATION_SHOW);
			track = (MusicTrack) intent.getSerializableExtra("track");

		} catch (Exception e) {
			e.printStackTrace();
		}
		switch (operation) {
		case OPERATION_HIDE:
			// A show or change still waiting is dropped, so the last request wins.
			mHandler.removeCallbacksAndMessages(null);
			mHandler.sendEmptyMessage(HIDE);
			break;
		case OPERATION_SHOW:
			// SHOW and CHANGE wait one second while HIDE is sent at once, and drops them.
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mHandler.sendEmptyMessage(SHOW);
				}
			}, 1000);
			break;
		case OPERATION_CHANGE:
			mHandler.postDelayed(new Runnable() {
				public void run() {
					mHandler.sendEmptyMessage(CHANGE);
				}
			}, 1000);
			break;

		}

	}

	private void createFloatView() {
		floatView = LayoutInflater.from(getApplicationContext()).inflate(
				R.layout.floatwindow, null);
		floatcover = (ImageView) floatView.findViewById(R.id.float_cover);
		floatcover.setBackgroundDrawable(new BitmapDrawable(bitmap));
		wm = (WindowManager) getApplicationContext().getSystemService(
				Context.WINDOW_SERVICE);
		params = new LayoutParams();
		// A system alert window floats over other apps. Not focusable and not touch-modal means
		// touches outside it and key input go to the windows beneath.
		params.type = LayoutParams.TYPE_SYSTEM_ALERT;
		params.format = PixelFormat.RGBA_8888;
		params.flags = LayoutParams.FLAG_NOT_TOUCH_MODAL
				| LayoutParams.FLAG_NOT_FOCUSABLE;
		params.width = getResources().getDimensionPixelSize(
				R.dimen.floatview_width);
		params.height = getResources().getDimensionPixelSize(
				R.dimen.floatview_height);
		// x is pinned to the screen_width dimension here and again on every move, so dragging
		// changes only y.
		params.x = getResources().getDimensionPixelSize(R.dimen.screen_width);
		floatView.setOnTouchListener(new OnTouchListener() {
			int lastY = 0, paramY, docy;
			long downtime, uptime;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_UP:
					uptime = System.currentTimeMillis();
					int upy = (int) event.getRawY();
					// A tap is an up within 20 px vertically of the down point and within 400 ms.
					// For example, down at y=500 and up at y=512 after 300 ms opens the screen,
					// while an up at y=530 or after 450 ms counts as the end of a drag.
					if (Math.abs(upy - lastY) < 20
							&& (uptime - downtime) < 400) {
						MobclickAgent.onEvent(getApplicationContext(),
								"floatview");
						Intent intent = new Intent(getApplicationContext(),
								SingleResultActivity.class);
						// Starting an activity from a service context needs a new task.
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.putExtra(
								"track",
								Utils.wrapEntry(DoresoApp.getInstance()
										.getPlayerEngineInterface()
										.getPlaylist().getSelectedTrack()));
						intent.putExtra("from", 0);
						intent.putExtra("playlisttype", Doreso.DEFAULT);
						startActivity(intent);
					}
					break;
				case MotionEvent.ACTION_DOWN:
					downtime = System.currentTimeMillis();
					lastY = (int) event.getRawY();
					paramY = params.y;
					break;
				case MotionEvent.ACTION_MOVE:
					// The offset from the down point is added to the y captured at down. For
					// example, down at raw y 500 with params.y 100, then a move to 560, puts the
					// window at y 160.
					docy = (int) event.getRawY() - lastY;
					params.x = getResources().getDimensionPixelSize(
							R.dimen.screen_width);
					params.y = paramY + docy;
					try {
						wm.updateViewLayout(floatView, params);
					} catch (Exception e) {
					}
					break;
				}
				// Consuming ACTION_DOWN is what lets the listener receive the later MOVE and UP
				// events.
				return true;
			}
		});
	}

	/**
	 * Compares the foreground task's top activity class with the package name plus
	 * ".SingleResultActivity". It is true only while that screen is on top.
	 */
	public boolean isPlayer() {
		if (mActivityManager == null) {
			mActivityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		}
		String activity = mActivityManager.getRunningTasks(1).get(0).topActivity
				.getClassName();
		if (activity.equals(getApplicationContext().getPackageName() + "."
				+ "SingleResultActivity")) {
			return true;
		}
		return false;
	}
}
