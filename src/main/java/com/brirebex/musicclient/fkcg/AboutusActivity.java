/*
 * Shows an about screen without a title bar. The version label is rewritten on every resume from
 * DoresoApp, and one click handler routes the return, contact and web buttons to finishing,
 * opening ContactInfoActivity, or viewing a fixed web address in whatever app handles ACTION_VIEW.
 * MobclickAgent session tracking is paired across onResume and onPause.
 */
package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

public class AboutusActivity extends Activity implements View.OnClickListener {

	private TextView version;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, since window features cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutus);
		initViews();
	}

	private void initViews() {
		version = (TextView) findViewById(R.id.aboutus_version);
		findViewById(R.id.aboutus_return).setOnClickListener(this);
		findViewById(R.id.about_phone).setOnClickListener(this);
		findViewById(R.id.about_web).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.aboutus_return:
			finish();
			break;
		case R.id.about_phone:
			Intent intent2 = new Intent(AboutusActivity.this, ContactInfoActivity.class);
			startActivity(intent2);
			break;
		case R.id.about_web:
			Uri uri = Uri.parse("http://www.musicsite.example");
			Intent intent = new Intent(Intent.ACTION_VIEW, uri);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// Rewritten on each resume rather than once in onCreate; the shown text is the version
		// string prefixed with V.
		version.setText("V" + DoresoApp.getInstance().getVersion());
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

}
