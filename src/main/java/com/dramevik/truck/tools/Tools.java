/*
 * Reports whether the device has an active network that is connected.
 */
package com.dramevik.truck.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Tools {

	/**
	 * 是否联网
	 */
	public static boolean IsConnectToNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// With no active network the manager returns null, which counts as offline.
		return info != null && info.isConnected();
	}
}
