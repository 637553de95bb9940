package com.dramevik.truck.util;

import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.net.Uri;

public class Constant {

	/**
	 * Local broadcast sent when a push client id or a login appears, so the push id gets bound.
	 */
	public static final String ACTION_BIND_GT = "com.dramevik.driver.BIND_GT";

	/**
	 * 定位是否打开
	 */
	public static boolean isOpen(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		// Either provider being on counts as location on; only both off gives false.
		return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)
				|| locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
	}

	public static boolean isNumeric(String str) {
		// Null and the empty string are not numeric; only ASCII digits pass, with no sign or
		// point.
		return str != null && str.matches("[0-9]+");
	}

	/**
	 * 打开拨号界面
	 */
	public static void GotoDialPage(Context context, String mobile) {
		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + mobile));
		// NEW_TASK lets this start from a context that is not an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
