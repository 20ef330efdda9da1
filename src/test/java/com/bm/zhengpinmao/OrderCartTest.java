/*
 * Exercises ShoppingCartActivity against the backend's cart. Items are put in the store with
 * putInCart, and the activity is built and its list read row by row. Clicks on a row's checkboxes
 * or plus button, or on the bar's buttons, change the selection, the stored counts and the total
 * shown next to the list. Rows are grouped by shop, and only a shop's first row shows its header.
 * Submit starts SubmitOrderActivity with the selected items. An empty selection, an item no longer
 * on sale or a count past the stock is refused with a toast, and a logged-out user or a failed
 * load sees the empty cart.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.ShoppingCartActivity;
import com.bm.zhengpinmao.activity.SubmitOrderActivity;
import com.bm.zhengpinmao.activity.UserLoginActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.Order;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The cart grouped by shop; counts stored, selecting items, shops and all, deleting, the total, going on to submit. */
public class OrderCartTest extends OrderTestBase {

	private ShoppingCartActivity cart;
	private ListView list;

	private void open() {
		cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		list = ((PullToRefreshListView) cart.findViewById(R.id.lv_order)).getRefreshableView();
	}

	private View row(int position) {
		// Positions count from the first item, past the header rows.
		return row(list, position + list.getHeaderViewsCount());
	}

	private void click(int position, int id) {
		row(position).findViewById(id).performClick();
		// Lets the click's effects settle before the caller reads the total or the rows.
		waitFor(() -> true);
	}

	private String total() {
		return besideList(cart.findViewById(R.id.lv_order), R.id.tv_price);
	}

	@Test
	public void changesSelectsDeletesAndGoesToSubmit() {
		putInCart(501, 1, 1, 1); // shop 1, 2888
		putInCart(502, 3, 4, 2); // shop 2, 599
		putInCart(503, 2, 3, 1); // shop 1, 79
		open();
		// Three items plus the list's own header and footer rows.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("数码城旗舰店", text(row(0), R.id.tv_shop_name));
		// Product 503 shares shop 1 with 501, so it is listed second and hides its shop header
		// even though 502 was put in before it.
		assertEquals(View.GONE, row(1).findViewById(R.id.ll_header).getVisibility());
		assertEquals("潮流服饰馆", text(row(2), R.id.tv_shop_name));

		click(0, R.id.cb_shop); // the shop's two items
		// The shop box selects both of its items: 2888 + 79 = 2967.
		assertEquals("￥ 2967.0", total());
		click(1, R.id.cb_item); // product 1 off again
		// Unchecking product 1 leaves 79, and the shop box clears because not all of the shop's
		// items are selected.
		assertEquals("￥ 79.0", total());
		assertFalse(((CheckBox) row(0).findViewById(R.id.cb_shop)).isChecked());

		// Delete removes only the selected item, 503, from the store.
		cart.findViewById(R.id.iv_cart_delete).performClick();
		waitFor(() -> list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		List<Integer> held = new ArrayList<Integer>();
		for (Store.CartItem c : backend.store().cart) held.add(c.id);
		assertEquals(List.of(501, 502), held);
		// With nothing selected, the button shows no count.
		assertEquals("去支付", text(cart, R.id.btn_submit));

		cart.findViewById(R.id.tv_cart_selectall).performClick();
		waitFor(() -> true);
		// Select all gives 2888 + 2 × 599 = 4086.
		assertEquals("￥ 4086.0", total());
		click(0, R.id.iv_plus);
		// Plus on row 0 raises 501 to 2 in the store: 2 × 2888 + 2 × 599 = 6974, and the button
		// counts 4 pieces.
		waitFor(() -> backend.store().cart.get(0).count == 2 && "￥ 6974.0".equals(total()));
		assertEquals("去支付 ( 4 ) ", text(cart, R.id.btn_submit));

		cart.findViewById(R.id.btn_submit).performClick();
		Intent submit = shadowOf(cart).getNextStartedActivity();
		assertEquals(SubmitOrderActivity.class.getName(), submit.getComponent().getClassName());
		// The order carries both items, with 501 first at its new count.
		assertTrue(submit.getBooleanExtra("IS_FROM_CARD", false));
		Order order = (Order) submit.getSerializableExtra("ORDER");
		assertEquals(2, order.orderList.size());
		assertEquals(501, order.orderList.get(0).id);
		assertEquals(2, order.orderList.get(0).count);
	}

	@Test
	public void refusesNothingSelectedOffSaleAndStockShort() {
		putInCart(511, 3, 4, 10); // all the stock of the 42 size
		putInCart(512, 7, 9, 1); // no longer on sale
		open();
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2 + list.getHeaderViewsCount() + list.getFooterViewsCount());
		// Submit and delete both refuse an empty selection, leaving the store and the started
		// activities untouched.
		cart.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "请至少选择一件产品".equals(ShadowToast.getTextOfLatestToast()));
		// The toast is cleared so that the second wait sees the delete's own toast, not the one
		// left by submit.
		ShadowToast.reset();
		cart.findViewById(R.id.iv_cart_delete).performClick();
		waitFor(() -> "请至少选择一件产品".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(2, backend.store().cart.size());
		assertNull(shadowOf(cart).getNextStartedActivity());

		click(0, R.id.cb_item);
		click(0, R.id.iv_plus);
		// Ten is the whole stock of that size, so plus is refused; the stored and shown counts
		// stay at 10 and the total is 10 × 599 = 5990.
		waitFor(() -> "库存不足".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(10, backend.store().cart.get(0).count);
		assertEquals("10", text(row(0), R.id.tv_count));
		assertEquals("￥ 5990.0", total());

		// The off-sale item shows its marker, and once it is selected submit refuses with its
		// title in the toast.
		assertEquals(View.VISIBLE, row(1).findViewById(R.id.iv_outofdate).getVisibility());
		click(1, R.id.cb_item);
		cart.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> "三只松鼠 坚果礼包已失效, 请重新选择".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(cart).getNextStartedActivity());
	}

	@Test
	public void showsEmptyCartLoggedOutOrOnServerFailure() {
		putInCart(521, 1, 1, 1);
		// While logged out, the cart tab shows the empty view and starts the login screen, even
		// though the store holds an item.
		prefs().deletePersonalInfo();
		HomeTabTest.setCity("杭州", "330100");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_menu_news).performClick(); // the cart tab
		waitFor(() -> main.findViewById(R.id.rl_empty_card) != null);
		assertEquals(View.VISIBLE, main.findViewById(R.id.rl_empty_card).getVisibility());
		assertEquals(UserLoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		logIn();
		// After logging in, a failing cart load also leaves the empty view showing.
		backend.fail("findShoppingCart");
		open();
		waitFor(() -> cart.findViewById(R.id.rl_empty_card).getVisibility() == View.VISIBLE);
	}
}
