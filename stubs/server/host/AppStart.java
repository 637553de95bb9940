// The app's start here: Robolectric is its host. Starts the backend stand-in with its data file
// (-Dbackend.data names another), signs in the driver that -Ddriver.mobile names, then opens the
// launcher screen that the manifest names, prints the texts on screen and writes target/start.png.
package host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;


import com.dramevik.truck.entity.UserInfoEntity;
import com.dramevik.truck.parser.LoginParser;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.util.UrlConstant;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against an in-process BackendServer on a free port, with
 * UrlConstant.BASE_URL pointed at it. It signs the driver in unless driver.mobile is empty, opens
 * the launcher activity, and idles the main looper for about three seconds before printing the
 * visible texts and saving a PNG.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	@Test
	public void start() throws Exception {
		BackendServer server = BackendServer.start(0, Paths.get(System.getProperty("backend.data")));
		UrlConstant.BASE_URL = "http://127.0.0.1:" + server.port();
		Context context = RuntimeEnvironment.getApplication();
		String mobile = System.getProperty("driver.mobile", "13800000001");
		if (!mobile.isEmpty()) {
			signIn(server, context, mobile);
		}
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().get();
		for (int i = 0; i < 100; i++) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(30);
		}
		View root = activity.getWindow().getDecorView();
		printTexts(root);
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (OutputStream out = new FileOutputStream("target/start.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen written to target/start.png");
		server.stop();
	}

	/** Signs the driver in at the server and stores token and user, as a past login would. */
	public static void signIn(BackendServer server, Context context, String mobile) throws Exception {
		String base = "http://127.0.0.1:" + server.port();
		post(base + "/user/sendCode", "mobile=" + mobile);
		LoginParser login = new LoginParser();
		login.parser(post(base + "/user/login", "mobile=" + mobile + "&code=" + server.codeSentTo(mobile)));
		UserInfoEntity user = new UserInfoEntity();
		user.data = login.entity.info;
		SharePerUtils.SaveToken(context, login.entity.token);
		SharePerUtils.SaveUserInfo(context, user);
	}

	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println(((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}

	private static String post(String url, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setDoOutput(true);
		connection.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
		return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
	}
}
