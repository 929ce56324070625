/*
 * Help screen made of six buttons, each showing or hiding its own panel. Buttons and panels are
 * paired by index through btnId and linearId, and onClick finds the tapped index by comparing view
 * ids. Tapping the button of an open panel closes that panel. Tapping any other button first
 * closes every open panel through setBtnBackground, then opens its own, so opening one panel
 * closes the others.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.util.RecordSoftReference;
import com.brirebex.musicclient.util.Utils;

public class HelpActivity extends Activity implements OnClickListener{

	private Button[] btn;
	private LinearLayout[] linear;
	/**
	 * Paired by index with linearId. Both arrays must keep six entries to match the fixed loop
	 * bound of 6.
	 */
	private int[] btnId={R.id.help_btn1,R.id.help_btn2,R.id.help_btn3,R.id.help_btn4,R.id.help_btn5,R.id.help_btn6};
	private int[] linearId={R.id.help_lin1,R.id.help_lin2,R.id.help_lin3,R.id.help_lin4,R.id.help_lin5,R.id.help_lin6};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.help);
		initviews();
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

	private void initviews() {
		btn=new Button[6];
		linear=new LinearLayout[6];
		for(int i=0;i<6;i++){
			btn[i]=(Button) findViewById(btnId[i]);
			btn[i].setBackgroundDrawable(Utils.getDrawable(R.drawable.help_down, this));
			btn[i].setOnClickListener(this);
			linear[i]=(LinearLayout) findViewById(linearId[i]);
		}
		findViewById(R.id.help_return).setOnClickListener(this);
		
	}
	/**
	 * Resets every visible panel and its button, then gives the chosen button the help_up
	 * drawable. The caller shows its panel only afterwards, because a panel opened before this
	 * call would be closed again here.
	 */
	private void setBtnBackground(Button button){
		for(int i=0;i<6;i++){
			if(linear[i].getVisibility()==View.VISIBLE){
				linear[i].setVisibility(View.GONE);
				btn[i].setBackgroundDrawable(Utils.getDrawable(R.drawable.help_down, this));
				
			}
		}
		
		button.setBackgroundDrawable(RecordSoftReference.getInstance().getbitmapDrawable(R.drawable.help_up, this));
		
	}

	

	@Override
	public void onClick(View v) {
			for(int i=0;i<6;i++){
				if(v.getId()==btnId[i]){
					
					if(linear[i].getVisibility()==View.VISIBLE){
						linear[i].setVisibility(View.GONE);
						btn[i].setBackgroundDrawable(Utils.getDrawable(R.drawable.help_down, this));
					}
					else{
						setBtnBackground(btn[i]);
						linear[i].setVisibility(View.VISIBLE);
						
					}
					
				}
				
			}
		// Checked outside the loop because help_return is not in btnId.
		if(v.getId()==R.id.help_return){
			finish();
		}
	}

}
