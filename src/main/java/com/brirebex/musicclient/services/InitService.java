/*
 * Runs a one-time environment setup for a carrier music SDK, stores the outcome code in
 * Doreso.CMCCINIT and then stops itself. onStart checks the network and the SIM first and reports
 * those failures directly. Otherwise a background thread calls the SDK and maps its answer to one
 * of this class's codes. The result is posted through the handler, so the static is written on the
 * main thread.
 */
package com.brirebex.musicclient.services;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;

import com.cmsc.cmmusic.init.InitCmmInterface;
import com.brirebex.musicclient.fkcg.Doreso;
import com.brirebex.musicclient.util.CMCCUtils;
import com.brirebex.musicclient.util.Logger;
import com.brirebex.musicclient.util.Utils;

import java.util.Hashtable;

public class InitService extends Service {

	public static final int INITOK = 0;
	public static final int NETERROR = 1;
	public static final int CMCCERROR = 2;
	public static final int INITFAILURE = 3;
	public static final int UNKNOWNERROR = 4;
	public static final int NOSIMCARD = 5;

	/**
	 * Every path ends here. msg.what carries the status code, and the service stops after
	 * recording it.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			Doreso.CMCCINIT = msg.what;
			Logger.e("CMCC-INIT-RESULT", "" + Doreso.CMCCINIT);
			stopSelf();
		};
	};

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		if (!Utils.isNetworkEnable(this)) {
			handler.sendEmptyMessage(NETERROR);
		} else if (!CMCCUtils.isCanUseSim(getApplicationContext())) {
			handler.sendEmptyMessage(CMCCERROR);
		} else {
			new Thread(new Runnable() {
				@Override
				public void run() {

					// When the SDK reports it is already initialised, initCmmEnv is skipped.
					if (InitCmmInterface
							.initCheck(getApplicationContext()) == true) {
						handler.sendEmptyMessage(INITOK);
					} else {
						Hashtable<String, String> hash = InitCmmInterface
								.initCmmEnv(getApplicationContext());
						String code = hash.get("code");
						String desc = hash.get("desc");
						Logger.e("CMCCINIT-DESC", desc);

						// The SDK's code strings do not map to the same numbers. For example, "1"
						// becomes INITFAILURE (3), not NETERROR (1). Any code outside "0" to "4",
						// including a missing one, becomes UNKNOWNERROR.
						if ("0".equals(code)) {
							handler.sendEmptyMessage(INITOK);
						} else if ("1".equals(code)) {
							handler.sendEmptyMessage(INITFAILURE);
						} else if ("2".equals(code)) {
							handler.sendEmptyMessage(NETERROR);
						} else if ("3".equals(code)) {
							handler.sendEmptyMessage(CMCCERROR);
						} else if ("4".equals(code)) {
							handler.sendEmptyMessage(NOSIMCARD);
						} else {
							handler.sendEmptyMessage(UNKNOWNERROR);
						}

					}
				}
			}).start();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
