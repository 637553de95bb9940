/*
 * Sends info-level messages to Android's Log.
 */
package com.dramevik.truck.util;

import android.util.Log;

public class UtilsLog {

	public static void i(String tag, String msg) {
		Log.i(tag, msg);
	}
}
