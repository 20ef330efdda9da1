/*
 * Robolectric tests for my coupons: three state tabs, a list paged by pull-up, and rows grouped
 * under a shop header. Claims are written straight into the backend store before the screen opens,
 * and rows are checked through fresh views built from the adapter. The failure tests check that a
 * failed or refused load ends in the empty panel rather than a stuck refresh.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.MyCouponActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.Coupon;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** My coupons, unused, used and expired, grouped by shop. */
public class CentreCouponsTest extends CentreTestBase {

	@Test
	public void listsEachStateGroupedByShopAndPagesWithoutRepeats() {
		logIn();
		claim(10, 2);
		claim(11, 5);
		// Two pages need more unused coupons than the seed has: nine more of shop 2.
		for (int i = 0; i < 9; i++) {
			Store.Coupon c = new Store.Coupon();
			c.id = 100 + i;
			c.shopId = 2;
			c.discount = 5 + i;
			c.condition = 100;
			c.createDate = "2015-01-01";
			// The expiry is far ahead, so these coupons count as unused.
			c.expiryDate = "2099-12-31";
			backend.store().coupons.add(c);
			claim(20 + i, c.id);
		}
		MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class,
				openFrom(true, R.id.tv_ucenter_my_ticket)).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_coupon_common);
		final ListView list = ptr.getRefreshableView();
		// The first page stops at 10 rows.
		waitFor(() -> rows(list).size() == 10);
		activity.onPullUpToRefresh(ptr);
		waitFor(() -> rows(list).size() > 10);
		// The second page adds its two rows at the end without repeating any, and each shop's rows
		// stay together.
		assertEquals(List.of(1, 10, 20, 21, 22, 23, 24, 25, 26, 27, 28, 11), ids(list));
		// Only the first row of each shop run shows the header with the shop name, so a second
		// shop's header appears only where its run starts.
		assertEquals(List.of("数码城旗舰店", "", "潮流服饰馆", "", "", "", "", "", "", "", "", "家电生活馆"), headers(list));
		// Unused rows hide the right-hand image that the other two tabs show.
		assertEquals(View.GONE, row(list, 0).findViewById(R.id.iv_coupon_rightimg).getVisibility());

		// The second tab shows the seeded coupon with id 3 alone.
		activity.findViewById(R.id.rl_coupon_2).performClick();
		waitFor(() -> rows(list).size() == 1 && ids(list).equals(List.of(3)));
		assertEquals(List.of("潮流服饰馆"), headers(list));
		assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.iv_coupon_rightimg).getVisibility());

		activity.findViewById(R.id.rl_coupon_3).performClick();
		waitFor(() -> rows(list).size() == 1 && ids(list).equals(List.of(2)));
		assertEquals(List.of("家电生活馆"), headers(list));
		// The third tab's single row shows its amount off as plain text.
		assertEquals("30", ((TextView) row(list, 0).findViewById(R.id.tv_coupon_cutmoney)).getText().toString());
	}

	@Test
	public void showsTheEmptyPanelWhenTheServerFails() {
		logIn();
		// With the list request failing, the screen shows the no-network toast and the unused
		// tab's empty panel.
		backend.fail("getMineCouponList");
		MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		final String noNetwork = activity.getString(R.string.general_no_internet);
		waitFor(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_coupon_empty).getVisibility());
		assertEquals("目前还没有未使用的优惠卷哦~\n赶紧去商铺 领取 吧~",
				((TextView) activity.findViewById(R.id.tv_coupon_empty_txt)).getText().toString());
	}

	/** A coupon that member 1 has claimed, as the shop page's claim stores it. */
	private static void claim(int id, int couponId) {
		Store.MemberCoupon mc = new Store.MemberCoupon();
		mc.id = id;
		mc.memberId = 1;
		mc.couponId = couponId;
		backend.store().memberCoupons.add(mc);
	}

	private static View row(ListView list, int i) {
		// Builds a fresh row view for data row i, offset past the headers; passing no recycled
		// view gives a view that nothing else holds.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> l = new ArrayList<Integer>();
		for (Object o : rows(list)) l.add(((Coupon) o).id);
		return l;
	}

	/** Each row's shop header, "" where the row continues the shop above it. */
	private static List<String> headers(ListView list) {
		List<String> l = new ArrayList<String>();
		// Builds one throwaway row per data row, so the count follows rows and not the views on
		// screen.
		for (int i = 0; i < rows(list).size(); i++) {
			View row = row(list, i);
			l.add(row.findViewById(R.id.rl_coupon_item_title).getVisibility() == View.VISIBLE
					? ((TextView) row.findViewById(R.id.tv_coupon_companyname)).getText().toString() : "");
		}
		return l;
	}

	@Test
	public void pullDownEndsAndShowsTheEmptyPanelWhenTheServerRefuses() {
		logIn();
		MyCouponActivity activity = Robolectric.buildActivity(MyCouponActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_coupon_common);
		final ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list).size() == 1);
		backend.store().members.clear(); // the member's account is gone: the server refuses the list
		// setRefreshing(false) leaves the widget refreshing without scrolling, as a real pull
		// does, so the check below proves the refresh is ended.
		ptr.setRefreshing(false); // pulled down
		activity.onPullDownToRefresh(ptr);
		// The latest dialog is the loading dialog of the refused reload; it must close as well.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ptr.isRefreshing());
		assertEquals(View.VISIBLE, activity.findViewById(R.id.rl_coupon_empty).getVisibility());
	}
}
