/*
 * Converts dp to pixels with the display density, and reports whether a mobile or Wi-Fi network is
 * connected.
 */
package com.quavovik.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.TypedValue;

public class DeviceUtils {

	public static int dpToPx(Context context, float dp) {
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
		// The cast truncates, e.g. 3dp at density 1.5 gives 4.5 px, returned as 4.
		return (int)px;
	}
	
	/**
	 * 네트웍연결이 되어있는지 여부 
	 */
	public static boolean isNetworkAvailable(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// Mobile is checked first. Wi-Fi is queried only when mobile is not both available and
		// connected, and no other network type is looked at.
		NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
		boolean isMobileAvailable = (networkInfo != null ? networkInfo.isAvailable() : false);
		boolean isMobileConnect   = (isMobileAvailable ? networkInfo.isConnected() : false);
		if(!isMobileConnect) {
			networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			boolean isWifiAvailable = (networkInfo != null ? networkInfo.isAvailable() : false);
			boolean isWifiConnect   = (isWifiAvailable ? networkInfo.isConnected() : false);
			return isWifiConnect;
		}
		return isMobileConnect;
	}

}
