/*
 * Drives the order list screen against the test server through its three tabbed pages. Helpers
 * locate a tab's page inside the ViewPager by matching adapters, then count that page's data rows
 * or read its empty-state text. The tests cover loading more on scroll, switching tabs by swipe
 * and by tab click, and opening a row as a detail. They also cover the empty and network-failure
 * views, and a refused load-more followed by a reload. Each test assigns the orders field before
 * any helper runs, since every helper reads it.
 */
package com.dramevik.driver.activity;

import android.content.Intent;
import android.graphics.Color;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dramevik.driver.AppTestCase;
import com.dramevik.driver.R;
import com.dramevik.truck.util.SharePerUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;

public class MyOrderListActivityTest extends AppTestCase {

	private MyOrderListActivity orders;

	/** The page of that tab: the one whose list shows that tab's adapter. */
	private View page(int tab) {
		ViewPager pager = (ViewPager) orders.findViewById(R.id.vPager);
		for (int i = 0; i < pager.getChildCount(); i++) {
			ListView list = (ListView) pager.getChildAt(i).findViewById(R.id.pull_down_listview);
			// The list's adapter is a HeaderViewListAdapter because the list carries header or
			// footer views, so the tab's own adapter is unwrapped before the identity comparison;
			// child index is never taken as the tab index.
			if (((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter() == orders.mAdapterList.get(tab)) {
				return pager.getChildAt(i);
			}
		}
		// Reached when the pager holds no page for the tab, for example one outside the pages the
		// ViewPager has built, so the test fails here rather than on a null.
		throw new AssertionError("no page " + tab);
	}

	private ListView list(int tab) {
		return (ListView) page(tab).findViewById(R.id.pull_down_listview);
	}

	private int rows(int tab) {
		ListView list = list(tab);
		// Counts data rows only: ten orders with one header and one footer give an adapter count
		// of 12, and this returns 12 - 1 - 1 = 10.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private String noContentText(int tab) {
		View noContent = page(tab).findViewById(R.id.no_content);
		// Null while the empty view is hidden, so a waitFor comparing text stays false until the
		// view shows.
		return noContent.getVisibility() == View.VISIBLE ? ((TextView) noContent.findViewById(R.id.text)).getText().toString() : null;
	}

	@Test
	public void tabsPageOnAndOpenTheDetailWithTheTabAsStatus() throws Exception {
		loginAs(DRIVER);
		orders = start(MyOrderListActivity.class, new Intent());
		waitFor(() -> rows(0) == 10);
		ListView list = list(0);
		// Selecting the last of the ten rows (index 9) triggers loading more, which the test
		// expects to bring this driver's list to twelve.
		list.setSelection(9);
		waitFor(() -> rows(0) == 12);

		ViewPager pager = (ViewPager) orders.findViewById(R.id.vPager);
		// Swiping to page 1 must recolour the second tab's label and load that tab's two orders.
		pager.setCurrentItem(1);
		assertEquals(Color.parseColor("#00a9e0"), ((TextView) orders.findViewById(R.id.second_tab_text)).getCurrentTextColor());
		waitFor(() -> rows(1) == 2);

		// Clicking the third tab header must move the pager itself to page 2, not just highlight
		// the tab.
		orders.findViewById(R.id.third_tab).performClick();
		assertEquals(2, pager.getCurrentItem());
		waitFor(() -> rows(2) == 1);
		ListView cancelled = list(2);
		// The first data row sits after the headers, so its position is getHeaderViewsCount();
		// building it through getView lets the test read the product name's colour.
		View row = cancelled.getAdapter().getView(cancelled.getHeaderViewsCount(), null, cancelled);
		assertEquals(Color.parseColor("#8e8e8e"), ((TextView) row.findViewById(R.id.product_name)).getCurrentTextColor());
		cancelled.performItemClick(row, cancelled.getHeaderViewsCount(), 0);
		Intent detail = nextStarted(orders);
		assertEquals("1015", detail.getStringExtra("order_id"));
		// The detail intent carries the order id and the tab's status, here "2" for the third tab.
		assertEquals("2", detail.getStringExtra("status"));
	}

	@Test
	public void anEmptyTabAndALostServerShowTheirViews() throws Exception {
		loginAs("13800000002");
		orders = start(MyOrderListActivity.class, new Intent().putExtra("selectPage", 2));
		// Starting with selectPage 2 opens the third tab directly; this account has no orders
		// there, so the empty text shows.
		waitFor(() -> "当前暂无已取消的运单～".equals(noContentText(2)));

		// With the server stopped, going back to the first tab reloads it and must show the
		// network-failure text in the same empty view.
		server.stop();
		orders.findViewById(R.id.first_tab).performClick();
		waitFor(() -> "网络补给力，请检查网络哦~".equals(noContentText(0)));
	}

	@Test
	public void aRefusedLoadMoreLeavesTheNextReloadAFirstPage() throws Exception {
		loginAs(DRIVER);
		// Built through ActivityController rather than start so the same activity can be paused
		// and resumed below.
		ActivityController<MyOrderListActivity> screen = Robolectric.buildActivity(MyOrderListActivity.class, new Intent()).setup();
		orders = screen.get();
		waitFor(() -> rows(0) == 10);
		String token = SharePerUtils.getToken(context);
		// An expired token makes the load-more request fail with the login-required toast.
		SharePerUtils.SaveToken(context, "expired");
		list(0).setSelection(9);
		waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));

		SharePerUtils.SaveToken(context, token);
		// After the token is restored and the activity is paused and resumed, the list reloads.
		// The next scroll must again take it from ten to twelve rows.
		screen.pause().resume();
		// Waits until the latest dialog has closed so the scroll below acts on the reloaded list.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		list(0).setSelection(9);
		waitFor(() -> rows(0) == 12);
	}
}
