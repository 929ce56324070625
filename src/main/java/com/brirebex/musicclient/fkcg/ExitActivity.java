package com.brirebex.musicclient.fkcg;

import android.app.Activity;
import android.os.Bundle;

/**
 * Reached from the menu's Exit: stops playback, the floating window and the memory watch, then
 * closes, leaving no screen of the app open.
 */
public class ExitActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		DoresoApp app = DoresoApp.getInstance();
		app.getPlayerEngineInterface().stop();
		app.dismissFloatWindow();
		app.stopMemoryWatch();
		finish();
	}
}
