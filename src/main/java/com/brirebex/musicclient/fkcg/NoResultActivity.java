/*
 * Shows a "no result" panel that slides down when the activity opens and slides up before it
 * closes. The intent's "noresult" extra chooses the texts and background: "1" gives the big
 * variant and any other value the small one. A tap on the top panel and the back key both start
 * anim_up. Its end listener calls finish, so the activity closes only after the slide-up ends.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brirebex.musicclient.util.Utils;

public class NoResultActivity extends Activity {
	// 定义动画
	private Animation anim_up;
	// 定义动画
	private Animation anim_down;
	private TextView text_left;
	private TextView text_right;
	private TextView text_bottom;
	private LinearLayout linear;
	private LinearLayout linear_top;
	/**
	 * Holds the "noresult" intent extra that chooses the big or small variant.
	 */
	String result="";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.noresult);
		text_left = (TextView) findViewById(R.id.noresult_text_left);
		text_right = (TextView) findViewById(R.id.noresult_text_right);
		text_bottom = (TextView) findViewById(R.id.noresult_text_bottom);
		linear = (LinearLayout) findViewById(R.id.noresult_linear);
		linear_top = (LinearLayout) findViewById(R.id.noresult_linear_top);
		
		//动画
		anim_down=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_down);
		anim_up=AnimationUtils.loadAnimation(getApplicationContext(), R.anim.translate_up);
		anim_up.setAnimationListener(new AnimationListener() {

			
			public void onAnimationStart(Animation animation) {

			}

			
			public void onAnimationRepeat(Animation animation) {

			}

			
			// The only place finish is called, so closing always waits for the slide-up.
			public void onAnimationEnd(Animation animation) {
				finish();
			}
		});
		linear_top.setOnClickListener(new OnClickListener() {
			
			public void onClick(View v) {
				linear_top.startAnimation(anim_up);
				// Turning off clicks stops a second tap from restarting the slide-up while it is
				// running.
				linear_top.setClickable(false);
			}
		});
		
		//传值
		result=getIntent().getStringExtra("noresult");
		if (result.equals("1")) {
			text_left.setText(getResources().getString(R.string.noresult_big_text_left));
			text_right.setText(getResources().getString(R.string.noresult_big_text_right));
			text_bottom.setText(getResources().getString(R.string.noresult_big_text_botttom));
			linear.setBackgroundDrawable(Utils.getDrawable(R.drawable.noresult_big, getApplicationContext()));
		} else {
			text_left.setText(getResources().getString(R.string.noresult_small_text_left));
			text_right.setText(getResources().getString(R.string.noresult_small_text_right));
			text_bottom.setText(getResources().getString(R.string.noresult_small_text_botttom));
			linear.setBackgroundDrawable(Utils.getDrawable(R.drawable.noresult_small, getApplicationContext()));
		}
		
		linear_top.startAnimation(anim_down);
	}

	//监听back事件
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean dealt = false;
		// Back is consumed and plays the slide-up instead of closing at once; other keys get the
		// default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			linear_top.startAnimation(anim_up);
			dealt = true;
		} else {
			dealt = super.onKeyDown(keyCode, event);
		}
		return dealt;
	}

}
