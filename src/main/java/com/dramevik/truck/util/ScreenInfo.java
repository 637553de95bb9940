/*
 * Display helpers that read a window's display metrics and convert dp values to pixels.
 */
package com.dramevik.truck.util;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenInfo {

	public static DisplayMetrics getScreenInfo(Activity activity) {
		DisplayMetrics metrics = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
		return metrics;
	}

	public static int dip2px(Context context, float dpValue) {
		// Adding 0.5 before the int cast rounds to nearest: 3dp at density 1.5 is 4.5, plus 0.5
		// gives 5.
		return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
