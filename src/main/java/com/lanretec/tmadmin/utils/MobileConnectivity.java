package com.lanretec.tmadmin.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * checks the internet connection
 */
public class MobileConnectivity {

	/**
	 * check the status of the network whether the network is available
	 * either Wi-Fi or Mobile network
	 *
	 * @param ctx Context
	 *            which will change the view to NetworkInfo
	 * @return result--true--network available otherwise false
	 */
	public static boolean CheckInternet(Context ctx) {
		boolean result = false;
		ConnectivityManager connec = (ConnectivityManager) ctx
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Only Wi-Fi and mobile are checked, so other transports count as offline. Either
		// NetworkInfo is null on devices without that network.
		NetworkInfo wifi = connec.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
		NetworkInfo mobile = connec
				.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);

		if ((wifi != null && wifi.isConnected()) || (mobile != null && mobile.isConnected())) {
			result = true;
		}
		return result;
	}
}
