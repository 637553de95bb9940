/*
 * Opens the order detail screen for orders held by the test server and checks its actions. These
 * are confirming delivery with a receipt code, dialling a contact, urging payment, and refusing
 * another driver's order. open() waits until the order number field is filled, which marks the
 * detail as loaded. shown() finds the newest visible dialog of a given type, so each step acts on
 * the dialog on screen now.
 */
package com.dramevik.driver.activity;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dramevik.driver.AppTestCase;
import com.dramevik.driver.R;
import com.dramevik.truck.view.InputPasswordDialog;
import com.dramevik.truck.view.MyCustomDialog;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

public class OrderDetailActivityTest extends AppTestCase {

	private OrderDetailActivity detail;

	private void open(String orderId, String status) {
		detail = start(OrderDetailActivity.class, new Intent().putExtra("order_id", orderId).putExtra("status", status));
		waitFor(() -> ((TextView) detail.findViewById(R.id.danhao)).getText().length() > 0);
	}

	/**
	 * Walks every dialog shown so far and keeps the last visible one of the type, since earlier
	 * dialogs stay in the list after they close; gives null when none is showing.
	 */
	private static <T extends Dialog> T shown(Class<T> type) {
		Dialog latest = null;
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (type.isInstance(dialog) && dialog.isShowing()) {
				latest = dialog;
			}
		}
		return type.cast(latest);
	}

	@Test
	public void aWrongCodeAsksAgainAndTheRightOneDelivers() throws Exception {
		loginAs(DRIVER);
		open("1001", "0");
		// For status "0" the confirm button opens the code dialog with its error line still
		// hidden.
		detail.findViewById(R.id.confirm_btn).performClick();
		InputPasswordDialog first = shown(InputPasswordDialog.class);
		assertEquals(View.GONE, first.findViewById(R.id.input_error).getVisibility());
		// Resending asks the server for a new code, which the toast confirms.
		first.findViewById(R.id.re_send).performClick();
		waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));

		((EditText) first.findViewById(R.id.input_text)).setText("000000");
		// Typing six wrong digits submits without a button, and a new dialog replaces the first,
		// so the wait checks identity and not just presence.
		waitFor(() -> shown(InputPasswordDialog.class) != null && shown(InputPasswordDialog.class) != first);
		InputPasswordDialog again = shown(InputPasswordDialog.class);
		assertEquals(View.VISIBLE, again.findViewById(R.id.input_error).getVisibility());
		// The wrong code leaves the order in state "1" on the server.
		assertEquals("1", server.orderState("1001"));

		((EditText) again.findViewById(R.id.input_text)).setText(server.receiptCode("1001"));
		// The code read from the server finishes the detail, opens CompleteOrderActivity and moves
		// the order to state "2".
		waitFor(detail::isFinishing);
		Intent complete = nextStarted(detail);
		assertEquals(CompleteOrderActivity.class.getName(), complete.getComponent().getClassName());
		assertEquals("1001", complete.getStringExtra("order_id"));
		assertEquals("2", server.orderState("1001"));
	}

	@Test
	public void aContactsPhoneIconDialsThatNumber() throws Exception {
		loginAs(DRIVER);
		open("1001", "0");
		// Child index 5 of main_content is the contact block under test, so this lookup is tied to
		// the layout's child order.
		View unloader = ((android.view.ViewGroup) detail.findViewById(R.id.main_content)).getChildAt(5);
		String mobile = ((TextView) unloader.findViewById(R.id.mobile)).getText().toString();
		unloader.findViewById(R.id.phone_icon).performClick();
		Intent dial = nextStarted(detail);
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		assertEquals("tel:" + mobile, dial.getDataString());
		// Guards against an empty number, for which the tel: comparison above would also have
		// passed.
		assertTrue(mobile.length() > 0);
	}

	@Test
	public void urgingPayNeedsABankCardFirst() throws Exception {
		loginAs(DRIVER);
		open("1013", "1");
		// With no bank card on this account, confirming on status "1" first asks for one;
		// accepting leads to BankInfoAct and no urge reaches the server.
		detail.findViewById(R.id.confirm_btn).performClick();
		MyCustomDialog bankCard = shown(MyCustomDialog.class);
		bankCard.findViewById(R.id.confirm).performClick();
		assertEquals(BankInfoAct.class.getName(), nextStarted(detail).getComponent().getClassName());
		assertEquals(0, server.urgeCount("1013"));

		loginAs("13800000002");
		// The second account's order 2001 gets its urge sent at once, counted by the server and
		// confirmed by a toast.
		open("2001", "1");
		detail.findViewById(R.id.confirm_btn).performClick();
		waitFor(() -> server.urgeCount("2001") == 1);
		waitFor(() -> "已成功提醒经纪人".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void anotherDriversOrderIsRefused() throws Exception {
		loginAs(DRIVER);
		// Started directly instead of through open(), because open() waits for an order number
		// that a refused order never fills.
		detail = start(OrderDetailActivity.class, new Intent().putExtra("order_id", "2001").putExtra("status", "1"));
		waitFor(() -> "运单不存在".equals(ShadowToast.getTextOfLatestToast()));
		// The order number stays empty, so nothing from the refused reply was drawn.
		assertEquals(0, ((TextView) detail.findViewById(R.id.danhao)).getText().length());
	}
}
