/*
 * Drives the submit screen opened from a filled cart: choosing the address and a coupon, the
 * totals shown beside the list, and what submitting leaves in the backend. Each test fills the
 * cart with putInCart and opens the screen with openFromCart. It reaches the coupon and address
 * screens by building them from the intent the submit screen started, then hands their results
 * back. Assertions read the orders carried by the cashier intent and the matching stored orders.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.bm.zhengpinmao.activity.AddAddressActivity;
import com.bm.zhengpinmao.activity.AddressActivity;
import com.bm.zhengpinmao.activity.CheckOutActivity;
import com.bm.zhengpinmao.activity.SubmitOrderActivity;
import com.bm.zhengpinmao.activity.UseCouponActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.Order;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Submitting the cart's items: the address (default or chosen), a shop's coupon, the totals, the orders made. */
public class OrderSubmitTest extends OrderTestBase {

	private SubmitOrderActivity submit;
	private ListView list;

	private void openFromCart() {
		submit = openSubmitFromCart();
		list = (ListView) submit.findViewById(R.id.lv_order);
	}

	/** The receiver shown under the last shop. */
	private String address() {
		// The address block sits in the last shop's row, so the receiver name is read from the row
		// at adapter count minus one.
		return text(row(list, list.getAdapter().getCount() - 1).findViewById(R.id.ll_address), R.id.tv_name);
	}

	private String total() {
		// The total lies outside the list, and the rows may hold their own views with the same id.
		return besideList(list, R.id.tv_price);
	}

	@Test
	public void submitsWithChosenAddressAndCoupon() {
		putInCart(503, 2, 3, 1); // shop 1: 79
		putInCart(502, 3, 4, 2); // shop 2: 599 each, freight 10 each
		Store.Address other = new Store.Address();
		other.id = 2;
		other.memberId = 1;
		other.areaName = "浙江省杭州市西湖区";
		other.receiveName = "王五";
		other.receivePhone = "13800000009";
		other.receiveAddress = "文二路8号";
		// A second address for member 1, listed after the default one, so row 1 of the address
		// list picks it.
		backend.store().addresses.add(other);
		openFromCart();
		// Two shops give two rows; the total is 79 + 2 x 599 + 2 x 10 = 1297 for three items.
		assertEquals(2, list.getAdapter().getCount());
		assertEquals("小明", address());
		assertEquals("3", besideList(list, R.id.tv_count));
		assertEquals("￥ 1297.0", total());

		row(list, 0).findViewById(R.id.rl_coupon).performClick(); // shop 1's coupon, for 500 of goods in the order
		Intent choose = shadowOf(submit).getNextStartedActivity();
		UseCouponActivity use = Robolectric.buildActivity(UseCouponActivity.class, choose).setup().get();
		ListView coupons = ((PullToRefreshListView) use.findViewById(R.id.lv_coupons)).getRefreshableView();
		View coupon = row(coupons, coupons.getHeaderViewsCount());
		assertEquals("50", text(coupon, R.id.tv_price));
		coupon.findViewById(R.id.ll_parent).performClick();
		// Returns the coupon screen's result to the submit screen, which shows 50 off for shop 1
		// and lowers the total to 1297 - 50 = 1247.
		shadowOf(submit).receiveResult(choose, shadowOf(use).getResultCode(), shadowOf(use).getResultIntent());
		assertEquals("50元", text(row(list, 0), R.id.tv_cprice));
		assertEquals("￥ 1247.0", total());

		row(list, 1).findViewById(R.id.ll_address).performClick();
		Intent pick = shadowOf(submit).getNextStartedActivity();
		assertEquals(AddressActivity.class.getName(), pick.getComponent().getClassName());
		ActivityController<AddressActivity> addresses = Robolectric.buildActivity(AddressActivity.class, pick).setup();
		ListView shown = (ListView) addresses.get().findViewById(R.id.lv_address);
		row(shown, 1).findViewById(R.id.rl_parent).performClick();
		addresses.pause().stop().destroy();
		// The chosen receiver reaches the submit screen after the address screen closes, so wait
		// for the name to change.
		waitFor(() -> "王五".equals(address()));

		submit.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
		Intent cashier = shadowOf(submit).getNextStartedActivity();
		assertEquals(CheckOutActivity.class.getName(), cashier.getComponent().getClassName());
		// One order per shop: shop 1 pays 79 - 50 = 29 and shop 2 keeps 1218, the coupon is marked
		// used and the cart is emptied.
		List<Order> made = (List<Order>) cashier.getSerializableExtra("actualPay");
		assertEquals(2, made.size());
		Store.Order first = order(made.get(0).orderNumber), second = order(made.get(1).orderNumber);
		assertEquals(1, first.payStatus);
		assertEquals(2, first.addressId);
		assertEquals(29.0, first.payPrice, 0.001);
		assertEquals(1218.0, second.payPrice, 0.001);
		assertEquals(1, backend.store().memberCoupons.get(0).used);
		assertTrue(backend.store().cart.isEmpty());
	}

	@Test
	public void refusesWithoutAddressOrUsableCouponAndKeepsCartOnServerFailure() {
		putInCart(502, 3, 4, 1);
		backend.store().addresses.clear();
		openFromCart();
		// With no address, submitting is refused with a toast and the row offers to add one
		// instead.
		submit.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "请新建一个收货地址".equals(ShadowToast.getTextOfLatestToast()));
		View add = row(list, 0).findViewById(R.id.tv_add_address);
		assertEquals(View.VISIBLE, add.getVisibility());
		add.performClick();
		Intent adding = shadowOf(submit).getNextStartedActivity();
		assertEquals(AddAddressActivity.class.getName(), adding.getComponent().getClassName());
		// The add-address screen is told that it was opened from an order.
		assertTrue(adding.getBooleanExtra("isFromOrder", false));

		row(list, 0).findViewById(R.id.rl_coupon).performClick();
		UseCouponActivity use = Robolectric.buildActivity(UseCouponActivity.class, shadowOf(submit).getNextStartedActivity()).setup().get();
		// None of member 1's coupons apply to this item, so the coupon screen shows its empty
		// text.
		waitFor(() -> use.findViewById(R.id.tv_no).getVisibility() == View.VISIBLE);
		backend.store().members.clear(); // the member's account is gone: the server refuses the coupons
		row(list, 0).findViewById(R.id.rl_coupon).performClick();
		UseCouponActivity refused = Robolectric.buildActivity(UseCouponActivity.class, shadowOf(submit).getNextStartedActivity()).setup().get();
		waitFor(() -> refused.findViewById(R.id.tv_no).getVisibility() == View.VISIBLE);
		// After the refused load the loading dialog is closed and the same empty text shows.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		// Starts over from the seed data and logs in again, since the reset also cleared the
		// member list.
		backend.reset();
		logIn();
		putInCart(502, 3, 4, 1);
		backend.fail("submitOrder");
		openFromCart();
		submit.findViewById(R.id.btn_submit).performClick();
		loaded();
		assertNull(shadowOf(submit).getNextStartedActivity());
		// A failed submit creates no order beyond the seed one and leaves the cart as it was.
		assertEquals(1, backend.store().orders.size());
		assertEquals(1, backend.store().cart.size());
	}
}
