/*
 * Exercises the home screen against the backend: the banner's pages, the current-order line and
 * its badge, pull-to-refresh, the tiles that need a login, the back-to-exit question, the
 * location-off prompt, binding the push client id and the forced update check. Each test starts a
 * fresh home activity through home(), and orderLine reads the text that shows the current order.
 */
package com.dramevik.driver.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.ConvenientBanner;
import com.dramevik.driver.AppTestCase;
import com.dramevik.driver.R;
import com.dramevik.truck.util.Constant;
import com.dramevik.truck.util.SharePerUtils;
import com.dramevik.truck.view.MyCustomDialog;
import com.dramevik.truck.view.PullDownView;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class HomeMainScreenActivityTest extends AppTestCase {

	private HomeMainScreenActivity home() {
		return start(HomeMainScreenActivity.class, new Intent());
	}

	private static TextView orderLine(HomeMainScreenActivity home) {
		return (TextView) home.findViewById(R.id.tishi_text);
	}

	@Test
	public void bannerShowsTheServersPagesTurnsAndOpensALinkedPage() {
		HomeMainScreenActivity home = home();
		ConvenientBanner banner = (ConvenientBanner) home.findViewById(R.id.convenientBanner);
		ViewPager pager = (ViewPager) banner.getChildAt(0);
		// The pager gets its adapter only once the banner reply has arrived, so the test polls for
		// it.
		waitFor(() -> pager.getAdapter() != null);
		assertEquals(2, pager.getAdapter().getCount());
		// The server data gives two pages, and the banner's second child holds one indicator per
		// page.
		assertEquals(2, ((ViewGroup) banner.getChildAt(1)).getChildCount());
		assertEquals(0, pager.getCurrentItem());
		// Advancing the main looper by five seconds must let the banner turn to the next page.
		Shadows.shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals(1, pager.getCurrentItem());

		// Every loaded page is clicked; only one has a link, so exactly one screen should start.
		for (int i = 0; i < pager.getChildCount(); i++) {
			ImageView page = (ImageView) pager.getChildAt(i);
			// Page images load asynchronously, so each click waits for its image.
			waitFor(() -> page.getDrawable() != null);
			page.performClick();
		}
		Intent web = nextStarted(home);
		assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
		assertEquals("http://127.0.0.1/news.html", web.getStringExtra("url"));
		// nextStarted removed the first intent, so null here shows the second click started
		// nothing.
		assertNull("the page without a link opens nothing", nextStarted(home));
	}

	@Test
	public void currentOrderShowsWithItsCountAndOpensTheOrder() throws Exception {
		loginAs(DRIVER);
		HomeMainScreenActivity home = home();
		// The line is filled from a reply, so the test waits for its prefix before checking the
		// whole text.
		waitFor(() -> orderLine(home).getText().toString().startsWith("当前运单"));
		assertEquals("当前运单:  北京至深圳", orderLine(home).getText().toString());
		TextView badge = (TextView) home.findViewById(R.id.my_order_layout).findViewById(R.id.number);
		assertEquals(View.VISIBLE, badge.getVisibility());
		// The badge on the orders tile shows the server's order count.
		assertEquals("12", badge.getText().toString());

		orderLine(home).performClick();
		Intent detail = nextStarted(home);
		assertEquals(OrderDetailActivity.class.getName(), detail.getComponent().getClassName());
		// The order id from the reply is passed on as the order_id extra.
		assertEquals("1001", detail.getStringExtra("order_id"));
	}

	@Test
	public void withoutTokenNoOrderThenPullingDownRefreshes() throws Exception {
		HomeMainScreenActivity home = home();
		// Without a token the no-order text shows at once, and clicking the line opens nothing.
		assertEquals("当前暂无运输中的运单", orderLine(home).getText().toString());
		orderLine(home).performClick();
		assertNull(nextStarted(home));

		loginAs(DRIVER);
		PullDownView pull = (PullDownView) home.findViewById(R.id.pull_down_view);
		long now = SystemClock.uptimeMillis();
		// Dragging from y 10 to 400 moves 390 pixels, past the 60dp threshold at densities up to
		// 6, so the release triggers a refresh.
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 100, 400, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 100, 400, 0));
		// The refresh now runs with a token and loads the current order.
		waitFor(() -> orderLine(home).getText().toString().startsWith("当前运单"));
	}

	@Test
	public void tilesOpenTheirScreensOrLoginWithoutToken() throws Exception {
		HomeMainScreenActivity home = home();
		View orders = home.findViewById(R.id.my_order_layout).findViewById(R.id.img);
		View person = home.findViewById(R.id.my_info_layout).findViewById(R.id.img);
		// Without a token, both tiles open the login screen.
		orders.performClick();
		assertEquals(EntryLoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		person.performClick();
		assertEquals(EntryLoginActivity.class.getName(), nextStarted(home).getComponent().getClassName());

		loginAs(DRIVER);
		// After loginAs, the same views open the orders list and the personal centre.
		orders.performClick();
		assertEquals(MyOrderListActivity.class.getName(), nextStarted(home).getComponent().getClassName());
		person.performClick();
		assertEquals(PersonCenterAct.class.getName(), nextStarted(home).getComponent().getClassName());
	}

	@Test
	public void backAsksThenEndsEveryScreen() {
		HomeMainScreenActivity home = home();
		// A second screen is open so the test can check that exiting ends it as well.
		SetAct settings = start(SetAct.class, new Intent());
		home.onBackPressed();
		AlertDialog question = ShadowAlertDialog.getLatestAlertDialog();
		// Back only asks the question; home keeps running until the positive answer.
		assertFalse(home.isFinishing());
		question.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor(home::isFinishing);
		// Confirming also finishes the other open screen.
		assertTrue(settings.isFinishing());
	}

	private static Dialog prompt() {
		// Returns the shown MyCustomDialog, or null when none was shown.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog instanceof MyCustomDialog) {
				return dialog;
			}
		}
		return null;
	}

	@Test
	public void locationOffShowsThePromptToItsSettings() {
		LocationManager location = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		home();
		// With GPS enabled, starting home shows no prompt.
		assertNull(prompt());

		// With both providers off, the next home screen shows the prompt, and its confirm button
		// opens location settings and dismisses it.
		Shadows.shadowOf(location).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		Shadows.shadowOf(location).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		HomeMainScreenActivity home = home();
		Dialog prompt = prompt();
		prompt.findViewById(R.id.confirm).performClick();
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted(home).getAction());
		assertFalse(prompt.isShowing());
	}

	@Test
	public void pushClientIdIsBoundAtStartWhenLoggedIn() throws Exception {
		loginAs(DRIVER);
		// A push client id must be stored before home starts so the bind can run at start.
		waitFor(() -> !SharePerUtils.GetGtCid(context).isEmpty());
		home();
		waitFor(() -> SharePerUtils.GetGtCid(context).equals(server.clientIdOf(DRIVER)));
	}

	@Test
	public void pushClientIdIsBoundAgainWhenALaterLoginIsBroadcast() throws Exception {
		waitFor(() -> !SharePerUtils.GetGtCid(context).isEmpty());
		// Home starts logged out; the later login is announced with ACTION_BIND_GT, and the id
		// must then be bound to this driver.
		home();
		loginAs(DRIVER);
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(Constant.ACTION_BIND_GT));
		waitFor(() -> SharePerUtils.GetGtCid(context).equals(server.clientIdOf(DRIVER)));
	}

	@Test
	public void forcedUpdateCheckShowsTheDialogOnlyWithANewerVersion() {
		home();
		// Clears dialogs from the first start, which has no newer version, then idles once so a
		// delayed update dialog would show.
		ShadowAlertDialog.reset();
		waitFor(() -> true);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// A newer version is injected for the next start; the finally block removes it so other
		// tests see none.
		UmengUpdateAgent.setNewerVersion(new UpdateResponse("2.0", "修复问题"));
		try {
			home();
			waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			UmengUpdateAgent.setNewerVersion(null);
		}
	}
}
