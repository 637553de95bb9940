/*
 * Drives the login screen through real requests: signIn types a mobile number, asks for a code,
 * waits for the sent toast, enters either the code the server issued or 000000, and taps login.
 * The tests cover a new driver sent to the profile screen with tags 1 and bound to the push id, a
 * driver with a profile whose screen just finishes, and refusal of empty fields and of a wrong
 * code.
 */
package com.dramevik.driver.activity;

import android.content.Intent;
import android.widget.EditText;

import com.dramevik.driver.AppTestCase;
import com.dramevik.driver.R;
import com.dramevik.truck.util.SharePerUtils;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class EntryLoginActivityTest extends AppTestCase {

	private EntryLoginActivity login;

	private void signIn(String mobile, boolean withRightCode) {
		login = start(EntryLoginActivity.class, new Intent());
		((EditText) login.findViewById(R.id.account_edit)).setText(mobile);
		login.findViewById(R.id.yanzhengma_btn).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
		// With withRightCode false the test enters 000000, which it expects the server to refuse.
		String code = withRightCode ? server.codeSentTo(mobile) : "000000";
		((EditText) login.findViewById(R.id.mPassword_edit)).setText(code);
		login.findViewById(R.id.login_btn).performClick();
	}

	@Test
	public void newDriverSignsInGetsThePushIdBoundAndCompletesTheProfile() {
		// The home screen is started first so a push client id gets stored; the wait ensures one
		// exists before login.
		start(HomeMainScreenActivity.class, new Intent());
		waitFor(() -> !SharePerUtils.GetGtCid(context).isEmpty());
		signIn("13900000009", true);
		waitFor(login::isFinishing);
		assertTrue(server.tokenValid(SharePerUtils.getToken(context)));
		assertEquals("13900000009", SharePerUtils.getUserInfo(context).data.mobile);
		Intent next = nextStarted(login);
		assertEquals(ModifyPersInfoAct.class.getName(), next.getComponent().getClassName());
		// Tag "1" is what the login screen passes to the profile screen for a new driver.
		assertEquals("1", next.getStringExtra("tags"));
		// The bind happens after login, so it is polled for rather than checked at once.
		waitFor(() -> SharePerUtils.GetGtCid(context).equals(server.clientIdOf("13900000009")));
	}

	@Test
	public void driverWithAProfileJustGoesBack() {
		signIn(DRIVER, true);
		waitFor(login::isFinishing);
		// A driver who already has a profile is not sent to any other screen.
		assertNull(nextStarted(login));
	}

	@Test
	public void emptyOrWrongInputIsRefused() {
		login = start(EntryLoginActivity.class, new Intent());
		login.findViewById(R.id.login_btn).performClick();
		// Empty fields are refused locally, so the toasts can be checked right away without
		// waiting.
		assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast());
		((EditText) login.findViewById(R.id.account_edit)).setText(DRIVER);
		login.findViewById(R.id.login_btn).performClick();
		assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());

		signIn(DRIVER, false);
		waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A refused code leaves no token stored.
		assertEquals("", SharePerUtils.getToken(context));
	}
}
