/*
 * Resolves the service host name in the background to set Doreso.IP_NAME. On the UI thread it then
 * reconciles that value with the "ip" preferences. An empty result is replaced by the stored
 * IPNAME, or by Doreso.Default_IP when none is stored. A non-empty result that differs from the
 * stored one is written back.
 */
package com.brirebex.musicclient.util;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.brirebex.musicclient.fkcg.Doreso;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class ServersToIpName extends AsyncTask<Void, Void, Void> {
	private Context mcontext;

	public ServersToIpName(Context context) {
		mcontext = context;
	}

	@Override
	protected Void doInBackground(Void... params) {
		// Get IpName
		InetAddress inetAddress = null;
		try {
			inetAddress = InetAddress.getByName("service.provider.example");
		} catch (UnknownHostException e) {
			e.printStackTrace();
		}
		// When the lookup fails, IP_NAME keeps its prior value, so onPostExecute falls back to
		// preferences only if that value is empty.
		if (inetAddress != null) {
			Doreso.IP_NAME = inetAddress.getHostAddress();
			if (Doreso.IP_NAME == null) {
				Doreso.IP_NAME = "";
			}
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		String ip_name = "";
		ip_name = mcontext.getSharedPreferences("ip", Context.MODE_PRIVATE)
				.getString("IPNAME", Doreso.Default_IP);
		if (TextUtils.isEmpty(Doreso.IP_NAME)) {
			Doreso.IP_NAME = ip_name;
		} else {
			// An unchanged address causes no write.
			if (Doreso.IP_NAME.equals(ip_name)) {
			} else {
				mcontext.getSharedPreferences("ip", Context.MODE_PRIVATE)
						.edit().putString("IPNAME", Doreso.IP_NAME).commit();
			}
			Logger.e("IPNAME", Doreso.IP_NAME);
		}
	}

}
