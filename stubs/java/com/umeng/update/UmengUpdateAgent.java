// Stand-in for the outside Umeng app-update service client, written for this app; not the real library.
// It never contacts a server: a newer version exists only if setNewerVersion() was called.
package com.umeng.update;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class UmengUpdateAgent {

	private static UpdateResponse newerVersion;
	private static boolean autoPopup = true;
	private static UmengUpdateListener listener;

	private UmengUpdateAgent() {
	}

	public static void setNewerVersion(UpdateResponse response) {
		newerVersion = response;
	}

	public static void setUpdateAutoPopup(boolean auto) {
		autoPopup = auto;
	}

	public static void setUpdateListener(UmengUpdateListener updateListener) {
		listener = updateListener;
	}

	public static void update(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				UpdateResponse response = newerVersion;
				UmengUpdateListener l = listener;
				if (l != null) l.onUpdateReturned(response == null ? 1 : 0, response);
				if (response != null && autoPopup) showUpdateDialog(context, response);
			}
		});
	}

	public static void forceUpdate(final Context context) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (newerVersion != null) showUpdateDialog(context, newerVersion);
			}
		});
	}

	/**
	 * Both buttons have no action here, so confirming downloads nothing, unlike Umeng's dialog,
	 * which starts fetching the new version.
	 */
	public static void showUpdateDialog(Context context, UpdateResponse response) {
		String message = "最新版本：" + (response == null || response.version == null ? "" : response.version);
		if (response != null && response.updateLog != null) message += "\n\n" + response.updateLog;
		new AlertDialog.Builder(context)
				.setTitle("发现新版本")
				.setMessage(message)
				.setPositiveButton("立即更新", null)
				.setNegativeButton("以后再说", null)
				.show();
	}
}
