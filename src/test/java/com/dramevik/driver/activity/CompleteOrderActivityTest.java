/*
 * Checks that the urge-payment button on the completed-order screen reports the order passed as
 * order_id to the backend and toasts success, and that the home button opens the home screen.
 */
package com.dramevik.driver.activity;

import android.content.Intent;

import com.dramevik.driver.AppTestCase;
import com.dramevik.driver.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class CompleteOrderActivityTest extends AppTestCase {

	@Test
	public void urgesTheAgentForThatOrderOrGoesHome() throws Exception {
		loginAs(DRIVER);
		CompleteOrderActivity complete = start(CompleteOrderActivity.class, new Intent().putExtra("order_id", "1013"));
		complete.findViewById(R.id.cuichu_pay).performClick();
		// Waits until the server has recorded exactly one urge for this order.
		waitFor(() -> server.urgeCount("1013") == 1);
		waitFor(() -> "已成功提醒经纪人".equals(ShadowToast.getTextOfLatestToast()));

		complete.findViewById(R.id.goto_homepage).performClick();
		assertEquals(HomeMainScreenActivity.class.getName(), nextStarted(complete).getComponent().getClassName());
	}
}
