package com.cmsc.cmmusic.init;

import android.content.Context;
import android.telephony.TelephonyManager;

import java.util.Hashtable;

/**
 * Stand-in for the China Mobile music SDK's initialisation, which no registry serves. The
 * environment can be set up only with a ready China Mobile SIM; codes as the SDK gives them:
 * "0" ready, "3" not a China Mobile SIM, "4" no SIM.
 */
public class InitCmmInterface {
	private static boolean ready;

	public static boolean initCheck(Context context) {
		return ready;
	}

	public static Hashtable<String, String> initCmmEnv(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		Hashtable<String, String> result = new Hashtable<String, String>();
		String operator = tm.getSimOperator();
		if (tm.getSimState() != TelephonyManager.SIM_STATE_READY) {
			result.put("code", "4");
			result.put("desc", "no SIM card");
		} else if ("46000".equals(operator) || "46002".equals(operator) || "46007".equals(operator)) {
			ready = true;
			result.put("code", "0");
			result.put("desc", "ready");
		} else {
			result.put("code", "3");
			result.put("desc", "not a China Mobile SIM: " + operator);
		}
		return result;
	}
}
