/*
 * Checks the settings screen: the version label, the about page loaded from the server, the update
 * check through the stubbed Umeng agent, and logout with and without a network. The update result
 * depends on UmengUpdateAgent's static newer version. The test that sets it therefore clears it in
 * finally, so it cannot leak into later tests.
 */
package com.dramevik.driver.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import com.dramevik.driver.AppTestCase;
import com.dramevik.driver.R;
import com.dramevik.truck.util.SharePerUtils;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UpdateResponse;

import org.junit.Test;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class SetActTest extends AppTestCase {

	@Test
	public void showsTheVersionAndAboutUsFromTheServer() {
		SetAct settings = start(SetAct.class, new Intent());
		assertEquals("当前版本1.0", ((TextView) settings.findViewById(R.id.verson_name_tv2)).getText().toString());
		settings.findViewById(R.id.about_us_rl).performClick();
		Intent about = nextStarted(settings);
		assertEquals(AboutUsAct.class.getName(), about.getComponent().getClassName());
		AboutUsAct aboutUs = start(AboutUsAct.class, about);
		waitFor(() -> ((TextView) aboutUs.findViewById(R.id.about_us)).getText().toString().startsWith("货运司机助手"));
	}

	@Test
	public void updateCheckSaysNoUpdateOrShowsTheNewVersion() {
		SetAct settings = start(SetAct.class, new Intent());
		settings.findViewById(R.id.update_rl).performClick();
		// With no newer version set, the check toasts the up-to-date message and leaves no alert
		// dialog showing.
		waitFor(() -> "您的版本为最新版本,无需更新".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowAlertDialog.getLatestAlertDialog().isShowing());

		UmengUpdateAgent.setNewerVersion(new UpdateResponse("2.0", "修复问题"));
		try {
			settings.findViewById(R.id.update_rl).performClick();
			// ProgressDialog is itself an AlertDialog, so the wait runs until a different alert
			// dialog has become the latest, then checks that it is on screen.
			waitFor(() -> !(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog));
			assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		} finally {
			UmengUpdateAgent.setNewerVersion(null);
		}
	}

	@Test
	public void logoutEndsTheTokenClearsTheDataAndOpensLogin() throws Exception {
		loginAs(DRIVER);
		String token = SharePerUtils.getToken(context);
		SetAct settings = start(SetAct.class, new Intent());
		settings.findViewById(R.id.exit_login_bt).performClick();
		waitFor(settings::isFinishing);
		// Logout must end the token on the server, clear the stored token to an empty string and
		// the stored user to null, and open the login screen.
		assertFalse(server.tokenValid(token));
		assertEquals("", SharePerUtils.getToken(context));
		assertNull(SharePerUtils.getUserInfo(context));
		assertEquals(EntryLoginActivity.class.getName(), nextStarted(settings).getComponent().getClassName());
	}

	@Test
	public void withoutNetworkLogoutOnlySaysSo() throws Exception {
		loginAs(DRIVER);
		ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network, logout stops at the toast, leaving the screen open and the token
		// still valid on the server.
		Shadows.shadowOf(connectivity).setActiveNetworkInfo(null);
		SetAct settings = start(SetAct.class, new Intent());
		settings.findViewById(R.id.exit_login_bt).performClick();
		assertEquals("联网异常,请稍后再试", ShadowToast.getTextOfLatestToast());
		assertFalse(settings.isFinishing());
		assertTrue(server.tokenValid(SharePerUtils.getToken(context)));
	}
}
