/*
 * Reports whether the device has a connected active network, asking the system
 * ConnectivityManager.
 */
package com.bm.zhengpinmao.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class HttpConnectionUtil {

	public static boolean CheckInternetConn(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		// A null result means there is no active network, which counts as offline.
		if (info != null && info.isConnected()) {
			return true;
		} else {

			return false;
		}

	}

}
