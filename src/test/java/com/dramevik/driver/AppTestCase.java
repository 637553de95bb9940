/*
 * Base for Robolectric tests of the app: before each test it starts a BackendServer with data from
 * the backend.data system property, points UrlConstant.BASE_URL at it, and stops it afterwards.
 * Helpers log a driver in through AppStart, build screens, read the next started intent and poll
 * for results that arrive asynchronously.
 */
package com.dramevik.driver;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dramevik.truck.util.UrlConstant;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import java.nio.file.Paths;
import java.util.function.BooleanSupplier;

import backend.BackendServer;
import host.AppStart;

import static org.junit.Assert.fail;

/**
 * Every test runs the app against its own backend stand-in, started on a free port.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static final String DRIVER = "13800000001";

	protected BackendServer server;

	protected Context context;

	@Before
	public void startServer() throws Exception {
		// Port 0 lets the server pick a free port, read back through port().
		server = BackendServer.start(0, Paths.get(System.getProperty("backend.data")));
		// BASE_URL is a mutable static, so every request built after this goes to this test's
		// server.
		UrlConstant.BASE_URL = "http://127.0.0.1:" + server.port();
		context = RuntimeEnvironment.getApplication();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Idles the main looper, where Volley delivers replies, until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Gives up after ten seconds by failing the test.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Runs posted main-thread work, including Volley's reply callbacks, before each check.
			ShadowLooper.idleMainLooper();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			try {
				// The short sleep gives network threads time to progress between polls.
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	protected void loginAs(String mobile) throws Exception {
		AppStart.signIn(server, context, mobile);
	}

	protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
		// setup drives the activity through its lifecycle to a resumed, visible state.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that activity started last, or null. */
	protected static Intent nextStarted(Activity activity) {
		// Each call takes the intent off the queue, so a second call returns the next one or null.
		return Shadows.shadowOf(activity).getNextStartedActivity();
	}
}
