/*
 * Hosts five fragment screens in a FragmentTabHost whose own tab strip is hidden, with a bottom
 * RadioGroup driving the tab switches. onCreate runs init, which builds the tabs, and then
 * createInit, which wires the radio buttons, selects the main tab and installs a shared handler
 * that other code uses to show or hide the bottom bar. isMain records whether the main tab is
 * showing. The back key reads isMain and MainFragment.isRecord to choose between forwarding the
 * event, sending the task to the background or returning to the main tab.
 */
package com.brirebex.musicclient.wxapi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTabHost;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.umeng.analytics.MobclickAgent;
import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.fkcg.DoresoApp;
import com.brirebex.musicclient.fkcg.ExitActivity;
import com.brirebex.musicclient.fkcg.FavouriteFragment;
import com.brirebex.musicclient.fkcg.FeedbackActivity;
import com.brirebex.musicclient.fkcg.HelpActivity;
import com.brirebex.musicclient.fkcg.HistoryFragment;
import com.brirebex.musicclient.fkcg.MainFragment;
import com.brirebex.musicclient.fkcg.MoreFragment;
import com.brirebex.musicclient.fkcg.RankFragment;
import com.brirebex.musicclient.util.ServersToIpName;
import com.brirebex.musicclient.util.ShareUtil;
import com.brirebex.musicclient.fkcg.R;

public class WXEntryActivity extends FragmentActivity {
	private static boolean isExit = false;

	private RadioGroup m_radioGroup;
	private TranslateAnimation translateAnimation;
	private Context context;
	private static final int MENU_FIRST = Menu.FIRST;
	private static final int MENU_SECOND = Menu.FIRST + 1;
	private static final int MENU_THIRD = Menu.FIRST + 2;
	private FragmentTabHost mTabHost;
	private RadioButton rbtn;

	/**
	 * Tags are paired by index with cls in init and with RadioButton0 to RadioButton4 in the
	 * listener, so all three orders must stay aligned.
	 */
	private String[] tabs = { "HISTORY", "RANK", "MAIN", "FAVOURITE", "MORE" };
	@SuppressWarnings("rawtypes")
	private Class[] cls = { HistoryFragment.class, RankFragment.class,
			MainFragment.class, FavouriteFragment.class, MoreFragment.class };
	/**
	 * 0 while the MAIN tab is current, 1 for any other tab; onKeyDown reads it.
	 */
	private int isMain = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main);
		init();
		createInit();
		ShareUtil.getLoginInfo(getApplicationContext());
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Does not call super, so nothing is written into outState.
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	private void init() {

		this.context = this.getApplicationContext();
		// setup must run before any addTab call; R.id.realtabcontent is the container the tab
		// fragments are placed in.
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, getSupportFragmentManager(),
				R.id.realtabcontent);
		rbtn = (RadioButton) findViewById(R.id.RadioButton2);
		// The built-in tab widget is hidden because the RadioGroup does the tab switching.
		mTabHost.getTabWidget().setVisibility(View.GONE);
		// Each tag is registered with the fragment class at the same index, for example tabs[2]
		// "MAIN" with MainFragment.
		for (int i = 0; i < this.tabs.length; i++) {
			mTabHost.addTab(mTabHost.newTabSpec(tabs[i]).setIndicator(tabs[i]),
					this.cls[i], null);
		}

		m_radioGroup = (RadioGroup) findViewById(R.id.main_radiogroup);
	}

	private void createInit() {
		// The listener is set before the third child is toggled just below, so that toggle fires
		// it, shows MAIN and sets isMain to 0. Every button except RadioButton2 also logs an
		// analytics event.
		m_radioGroup
				.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(RadioGroup group, int checkedId) {
						switch (checkedId) {
						case R.id.RadioButton0:
							MobclickAgent.onEvent(WXEntryActivity.this,
									"main_history");
							mTabHost.setCurrentTabByTag(tabs[0]);
							isMain = 1;
							break;
						case R.id.RadioButton1:
							MobclickAgent.onEvent(WXEntryActivity.this,
									"main_rank");
							mTabHost.setCurrentTabByTag(tabs[1]);
							isMain = 1;
							break;
						case R.id.RadioButton2:
							mTabHost.setCurrentTabByTag(tabs[2]);
							isMain = 0;
							break;
						case R.id.RadioButton3:
							MobclickAgent.onEvent(WXEntryActivity.this,
									"main_favorite");
							mTabHost.setCurrentTabByTag(tabs[3]);
							isMain = 1;
							break;
						case R.id.RadioButton4:
							MobclickAgent.onEvent(WXEntryActivity.this,
									"main_more");
							mTabHost.setCurrentTabByTag(tabs[4]);
							isMain = 1;
							break;

						default:
							break;
						}
					}
				});
		((RadioButton) m_radioGroup.getChildAt(2)).toggle();
		// The server lookup task starts only when Doreso.IP_NAME is null or empty.
		if (TextUtils.isEmpty(Doreso.IP_NAME)) {
			new ServersToIpName(getApplicationContext()).execute();
		}
		// IsVisibility shows the bottom tab bar, IsGone hides it
		Doreso.hand_radiogroup = new Handler() {

			// Any other msg.what value is ignored.
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.what) {
				case Doreso.IsVisibility:
					m_radioGroup.setVisibility(View.VISIBLE);
					break;
				case Doreso.IsGone:
					m_radioGroup.setVisibility(View.GONE);
					break;
				}
			}
		};

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isOnKeyBack = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// While MainFragment.isRecord is set, the back key sends message 0 to
			// Doreso.hand_main_back and does nothing else here.
			if (MainFragment.isRecord) {
				Doreso.hand_main_back.sendEmptyMessage(0);
			} else {
				// On the main tab, back moves the task to the background instead of finishing the
				// activity.
				if (isMain == 0) {
					moveTaskToBack(true);
					// The floating window is dismissed only when the player is not playing; any
					// exception from this check is swallowed.
					try {
						if (!DoresoApp.getInstance().getPlayerEngineInterface()
								.isPlaying()) {
							DoresoApp.getInstance().dismissFloatWindow();
						}
					} catch (Exception ex) {

					}

				} else {
					((RadioButton) m_radioGroup.getChildAt(2)).toggle();

					isMain = 0;

				}
			}
			// The back key is reported as handled in every branch, so the default finish never
			// runs.
			isOnKeyBack = true;
		} else {
			isOnKeyBack = super.onKeyDown(keyCode, event);
		}
		return isOnKeyBack;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids and order values both count up from Menu.FIRST, and onOptionsItemSelected
		// matches on those same ids.
		menu.add(1, MENU_FIRST, Menu.FIRST, getResources().getString(
				R.string.help_title));
		menu.add(1, MENU_SECOND, Menu.FIRST + 1, getResources()
				.getString(R.string.idea_title));
		menu.add(1, MENU_THIRD, Menu.FIRST + 2, getResources()
				.getString(R.string.exit_ok));
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent = null;
		switch (item.getItemId()) {
		case MENU_FIRST:
			intent = new Intent(context, HelpActivity.class);
			this.startActivity(intent);
			break;
		case MENU_SECOND:
			intent = new Intent(context, FeedbackActivity.class);
			this.startActivity(intent);
			break;
		// Starts ExitActivity with FLAG_ACTIVITY_CLEAR_TOP and then finishes this activity.
		case MENU_THIRD:
			intent = new Intent(context, ExitActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
			break;
		}
		// After any handled item, the superclass result is still returned.
		return super.onOptionsItemSelected(item);
	}

}
