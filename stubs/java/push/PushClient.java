// Stand-in for the outside push service's client, written for this app; not the real library.
// It contacts no server: it only issues this install a local client id.
package push;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;

public class PushClient {

	public interface Listener {
		void onClientId(String clientId);
	}

	private static final String PREFS = "push_client";
	private static final String KEY_ID = "client_id";

	private PushClient() {
	}

	public static void start(Context context, final Listener listener) {
		final String id = clientId(context);
		if (listener == null) return;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onClientId(id);
			}
		});
	}

	private static synchronized String clientId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String id = prefs.getString(KEY_ID, null);
		if (id == null) {
			byte[] bytes = new byte[16];
			new SecureRandom().nextBytes(bytes);
			StringBuilder sb = new StringBuilder(32);
			for (byte b : bytes) sb.append(String.format("%02x", b & 0xff));
			id = sb.toString();
			prefs.edit().putString(KEY_ID, id).commit();
		}
		return id;
	}
}
