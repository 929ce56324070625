/*
 * A screen with no title bar showing the contactinfo layout; its return button is the only view
 * this activity listens to.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

/**
 * The contact details reached from About; its return button closes it.
 */
public class ContactInfoActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.contactinfo);
		findViewById(R.id.contactinfo_return).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
