/*
 * Checks the my-orders screen against a backend holding three orders in different states: the list
 * on each tab, the detail and cashier opened from a row, cancelling, confirming receipt, deleting,
 * failures and paging. makeOrders creates the orders through the same server calls the app makes.
 * Each test then opens the screen and reads rows through row, labels and shown, which all use the
 * list field set by the last open. tab and pullUp wait for the reload to finish, so the assertions
 * read the refreshed rows.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bm.zhengpinmao.activity.CheckOutActivity;
import com.bm.zhengpinmao.activity.MyOrderActivity;
import com.bm.zhengpinmao.activity.OrderInfo;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.Order;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** My orders by tab (all, to pay, to review), the order detail, paying again, cancel, confirm receipt, delete. */
public class OrderMyOrdersTest extends OrderTestBase {

	private MyOrderActivity screen;
	private ListView list;
	/** the seed order (paid, to review), one to pay with a coupon, one paid on delivery */
	private Store.Order reviewed, toPay, onDelivery;

	@Before
	public void makeOrders() {
		reviewed = backend.store().orders.get(0);
		// The first order covers two items, with coupon id 1 on the first and -1 on the second;
		// the second order is a single item, which is then moved to cash on delivery.
		call("submitOrder", "memberId=1&ids=1,2&module=1,3&count=1,1&couponId=1,-1&receiveId=1");
		call("submitOrder", "memberId=1&ids=4&module=6&count=1&couponId=-1&receiveId=1");
		// Orders are appended, so index 0 is the seed order and indexes 1 and 2 are the two just
		// submitted.
		toPay = backend.store().orders.get(1);
		onDelivery = backend.store().orders.get(2);
		call("cashOnDelivery", "orderNumbers=" + onDelivery.orderNumber);
	}

	private void open(int tab) {
		screen = openOrders(tab);
		// Rows live in the inner ListView of the pull-to-refresh wrapper, not in the wrapper
		// itself.
		list = ((PullToRefreshListView) screen.findViewById(R.id.noscrolllist)).getRefreshableView();
	}

	private void tab(int id) {
		screen.findViewById(id).performClick();
		loaded();
	}

	private View row(int i) {
		// Skips the list's header rows, so index 0 is the first order.
		return row(list, i + list.getHeaderViewsCount());
	}

	/** The state label of each row shown. */
	private List<String> labels() {
		List<String> l = new ArrayList<String>();
		// A hidden list, as after a failed load, counts as showing no rows.
		if (list.isShown()) {
			// The adapter count minus header and footer rows is the number of orders shown.
			for (int i = 0; i < list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount(); i++) {
				l.add(text(row(i), R.id.listitem_ispay));
			}
		}
		return l;
	}

	@Test
	public void tabsListEachStateAndOpenDetailAndPayment() {
		open(1);
		// Newest first: the cash-on-delivery order, then the one to pay, then the seed order.
		assertEquals(List.of("货到付款", "待支付", "交易完成"), labels());
		tab(R.id.rl_myorder_3);
		assertEquals(List.of("交易完成"), labels());
		assertEquals(View.VISIBLE, row(0).findViewById(R.id.listitem_evaluate).getVisibility());
		tab(R.id.rl_myorder_2);
		assertEquals(List.of("待支付"), labels());
		assertEquals("华为 P8 手机", text(row(0), R.id.product_name));
		assertEquals("2917.0", text(row(0), R.id.listitem_money));

		row(0).findViewById(R.id.rl_towaitpay).performClick();
		OrderInfo detail = next(screen, OrderInfo.class);
		assertEquals(toPay.orderNumber, text(detail, R.id.order_number));
		assertEquals("小明", text(detail, R.id.order_psname));
		assertEquals("50.0", text(detail, R.id.coupon));
		assertEquals("2917.0", text(detail, R.id.pay_money));
		assertEquals(2, ((ListView) detail.findViewById(R.id.order_list)).getAdapter().getCount());

		// Pay on the row goes straight to the cashier, which loads the order's totals: 2917.0,
		// with the 50 coupon counted once.
		row(0).findViewById(R.id.listitem_pay).performClick();
		CheckOutActivity cashier = next(screen, CheckOutActivity.class);
		loaded();
		assertEquals("￥ 2917.0", text(cashier, R.id.tv_price));
		assertEquals("优惠券: 50.0", text(cashier, R.id.tv_down_fee)); // the order's discount, once
		assertEquals("2", text(cashier, R.id.tv_count));
	}

	@Test
	public void confirmsReceiptCancelsAndDeletes() {
		open(1);
		// Row 0 is the cash-on-delivery order; confirming receipt moves it to state 6.
		row(0).findViewById(R.id.listitem_cod).performClick();
		confirmDialog();
		waitFor(() -> "已确认".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(6, onDelivery.payStatus);
		// Cancelling the order to pay moves it to state 4 and returns its coupon, and the reloaded
		// list labels it as failed.
		row(1).findViewById(R.id.listitem_removeorder).performClick();
		confirmDialog();
		loaded();
		assertEquals(4, toPay.payStatus);
		assertEquals(0, backend.store().memberCoupons.get(0).used); // the coupon comes back
		assertEquals(List.of("交易完成", "交易失败", "交易完成"), labels());

		tab(R.id.rl_myorder_3);
		assertEquals(2, labels().size());
		// Row 1 on the review tab is the seed order; deleting it flags it as deleted, and the
		// screen stays on the same tab.
		row(1).findViewById(R.id.listitem_delete).performClick();
		confirmDialog();
		loaded();
		assertTrue(reviewed.deleted);
		assertEquals(List.of("交易完成"), labels()); // still the tab to review
	}

	@Test
	public void keepsStateOnServerFailures() {
		// A failed cancel leaves the order to pay unchanged, both in the backend and in the list.
		backend.fail("cancelOrder");
		open(2);
		row(0).findViewById(R.id.listitem_removeorder).performClick();
		confirmDialog();
		loaded();
		assertEquals(1, toPay.payStatus);
		assertEquals(List.of("待支付"), labels());

		// When the list fails to load, the list is hidden and the empty image with the all-orders
		// text shows instead.
		backend.fail("getMineOrderList");
		tab(R.id.rl_myorder_1);
		assertEquals(View.GONE, screen.findViewById(R.id.noscrolllist).getVisibility());
		assertEquals(View.VISIBLE, screen.findViewById(R.id.image_myorder).getVisibility());
		assertEquals(screen.getString(R.string.myorder_allorder), text(screen, R.id.tv_myorder_info));
	}

	/** The order numbers of the rows shown. */
	private List<String> shown() {
		List<String> l = new ArrayList<String>();
		for (Object o : rows(list)) l.add(((Order) o).orderNumber);
		return l;
	}

	/** Pulls the list up for the next page and waits until it shows that many rows. */
	private void pullUp(int rows) throws Exception {
		// Reaches the screen's private refresh listener by reflection and calls its pull-up
		// handler directly, as the gesture would, passing null as the view.
		Field f = MyOrderActivity.class.getDeclaredField("onRefresh");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener2<ListView>) f.get(screen)).onPullUpToRefresh(null);
		waitFor(() -> rows(list).size() == rows);
	}

	@Test
	public void keepsPagingFromTheFirstPageAfterReturnAndDelete() throws Exception {
		// Seven more orders give ten in all, so the first page holds eight and the next page two.
		for (int i = 0; i < 7; i++) call("submitOrder", "memberId=1&ids=2&module=3&count=1&couponId=-1&receiveId=1");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("UserCheack", 1);
		ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class, intent).setup();
		screen = controller.get();
		list = ((PullToRefreshListView) screen.findViewById(R.id.noscrolllist)).getRefreshableView();
		loaded();
		List<String> firstPage = shown();
		assertEquals(8, firstPage.size());
		pullUp(10);
		// Coming back reloads from page one, so the list shows exactly the first page again and
		// not the ten rows paged in before.
		controller.pause().stop().restart().resume(); // back from another screen
		loaded();
		assertEquals(firstPage, shown());

		pullUp(10);
		row(0).findViewById(R.id.listitem_removeorder).performClick(); // cancels the newest order, then deletes it
		confirmDialog();
		loaded();
		row(0).findViewById(R.id.listitem_delete).performClick();
		confirmDialog();
		loaded();
		// With the newest order gone, the first page starts with what was its second row, and
		// pulling up still brings in the rest, nine rows in all.
		assertEquals(firstPage.subList(1, 8), shown().subList(0, 7));
		pullUp(9); // the second page again
	}
}
