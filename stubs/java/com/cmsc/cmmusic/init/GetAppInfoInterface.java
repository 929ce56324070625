package com.cmsc.cmmusic.init;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import java.security.MessageDigest;

/**
 * Stand-in for the China Mobile music SDK's identifiers, which no registry serves: the app's id
 * (its package), its signature digest, the SIM's IMSI, the SDK version and the network mode.
 */
public class GetAppInfoInterface {

	public static String getAppid(Context context) {
		return context.getPackageName();
	}

	/**
	 * The MD5 of the app's first signing certificate in hex; "" when the app is unsigned.
	 */
	public static String getSign(Context context) {
		try {
			Signature[] signatures = context.getPackageManager().getPackageInfo(context.getPackageName(),
					PackageManager.GET_SIGNATURES).signatures;
			if (signatures == null || signatures.length == 0) {
				return "";
			}
			StringBuilder sb = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(signatures[0].toByteArray())) {
				sb.append(String.format("%02x", b));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	public static String getIMSI(Context context) {
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		return tm.getSubscriberId();
	}

	/**
	 * The second SIM's IMSI; a single-SIM phone has only the first.
	 */
	public static String getIMSI2(String imsi, Context context) {
		return imsi;
	}

	public static String getSDKVersion() {
		return "stand-in 1.0";
	}

	public static String getNetMode(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null) {
			return "none";
		}
		return info.getType() == ConnectivityManager.TYPE_WIFI ? "wifi" : "mobile";
	}
}
