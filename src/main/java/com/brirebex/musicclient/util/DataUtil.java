/*
 * Reads device and environment facts for the current context: the model name with spaces replaced,
 * the OS release, the last known location, the screen size from Doreso constants, the telephony
 * device id and the network class. It also saves and restores an integer position in the private
 * "regposition" preferences.
 */
package com.brirebex.musicclient.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.brirebex.musicclient.fkcg.Doreso;

public class DataUtil {

	private Context mcontext;

	public DataUtil(Context context) {
		mcontext = context;

	}

	public String getModel() {
		String mtype = "";
		// For example, "Galaxy S" becomes "Galaxy_S".
		mtype = Build.MODEL.replaceAll(" ", "_");
		return mtype;
	}

	public String getRELEASE() {
		return Build.VERSION.RELEASE;
	}

	public String getAddress() {
		LocationManager locationManager = (LocationManager) mcontext
				.getSystemService(Context.LOCATION_SERVICE);

		// criteria
		Criteria criteria = new Criteria();
		criteria.setAccuracy(Criteria.ACCURACY_FINE);
		criteria.setAltitudeRequired(false);
		criteria.setBearingRequired(false); // 方向
		criteria.setCostAllowed(false); // 花费
		criteria.setPowerRequirement(Criteria.POWER_LOW); // 电量

		// get the best provider
		String provider;
		Location location;
		// Only enabled providers are considered; null is returned when none matches the criteria.
		provider = locationManager.getBestProvider(criteria, true);
		if (provider == null) {
			return null;
		} else {
			location = locationManager.getLastKnownLocation(provider);
		}

		// get location
		double lat = 0.0;
		double lng = 0.0;
		String latAndLong = "";
		// Returns "" when the provider has no last-known fix, otherwise text like "39.9,116.4".
		if (location != null) {
			lat = location.getLatitude();
			lng = location.getLongitude();
			latAndLong += lat + "," + lng;
		}
		return latAndLong;
	}

	public String getSize() {
		return Doreso.WIDTHPIX + "*" + Doreso.HEIGHTPIX;
	}

	public String getUserid() {
		TelephonyManager tm = (TelephonyManager) mcontext
				.getSystemService(Context.TELEPHONY_SERVICE);
		String userid = tm.getDeviceId();
		return userid;
	}

	public String getNetworkType() {
		ConnectivityManager connMgr;
		NetworkInfo nInfo;
		connMgr = (ConnectivityManager) mcontext
				.getSystemService(Context.CONNECTIVITY_SERVICE);

		nInfo = connMgr.getActiveNetworkInfo();
		if (nInfo != null) {
			// Wi-Fi wins first. The mobile subtypes GPRS, EDGE and CDMA map to "2G", and every
			// other subtype, including LTE, maps to "3G". The result is null when there is no
			// active network.
			if (nInfo.getType() == ConnectivityManager.TYPE_WIFI)
				return "wifi";
			else if (nInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_GPRS
					|| nInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_EDGE
					|| nInfo.getSubtype() == TelephonyManager.NETWORK_TYPE_CDMA)
				return "2G";
			else {
				return "3G";
			}
		}
		return null;
	}

	public void saveRegPosition(int position) {
		SharedPreferences sf = mcontext.getSharedPreferences("regposition",
				Context.MODE_PRIVATE);
		SharedPreferences.Editor et = sf.edit();
		Logger.e("curPostion", position + "");
		et.putInt("position", position);
		et.commit();
	}

	public int getRegPosition() {
		SharedPreferences sf = mcontext.getSharedPreferences("regposition",
				Context.MODE_PRIVATE);
		// Returns 0 when no position has been saved yet.
		return sf.getInt("position", 0);

	}

}
