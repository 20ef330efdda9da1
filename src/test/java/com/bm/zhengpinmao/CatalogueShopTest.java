/*
 * Exercises the shop detail screen and what it leads to: favouriting, coupon claims, category
 * tiles, in-shop search, the shop map and the shop's full product grid. It also covers the shop
 * list and the list of sellers of one product. Each test opens a screen with an intent carrying a
 * shop id, search key or product, waits until loaded data is shown, acts as a user would, and then
 * checks both the views and backend.store(). Several tests make a named backend call fail or be
 * refused. They then check that the screen closes its loading dialog, keeps the rows it had, and
 * asks for the same page again on the next pull.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.bm.zhengpinmao.activity.AllProductsActivity;
import com.bm.zhengpinmao.activity.ProductDetailActivity;
import com.bm.zhengpinmao.activity.ProductShopsListActivity;
import com.bm.zhengpinmao.activity.ShopsDetailActivity;
import com.bm.zhengpinmao.activity.ShopsListActivity;
import com.bm.zhengpinmao.activity.ShopsMapActivity;
import com.bm.zhengpinmao.activity.UserLoginActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.bean.TypepdList;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The shop page, its favourite and coupons, its categories, search in the shop, its map and all its products. */
public class CatalogueShopTest extends CatalogueTestBase {

	@Test
	public void showsTheShopFavouritesItAndClaimsACoupon() {
		// Favouriting and claiming need a logged-in member. The logged-out test below shows they
		// lead to the log-in screen instead.
		logIn();
		ShopsDetailActivity s = shop(3);
		assertEquals("全部产品(3)", text(s, R.id.tv_shops_total));
		assertEquals("0571-88880003", text(s, R.id.tv_shops_header_tel));
		ListView categories = (ListView) s.findViewById(R.id.lv_shopsdetail_product);
		List<String> names = new ArrayList<String>();
		// Category names come from the adapter's TypepdList items, in their shown order.
		for (int i = 0; i < categories.getAdapter().getCount(); i++) names.add(((TypepdList) categories.getAdapter().getItem(i)).typeName);
		assertEquals(List.of("厨房电器", "手机", "食品"), names);

		s.findViewById(R.id.tv_shops_favourite).performClick();
		// The label changes only after the server answers, so the wait must come before the stored
		// favourites are counted. The second tap removes the favourite again.
		waitFor(() -> text(s, R.id.tv_shops_favourite).equals("已收藏"));
		assertEquals(1, favourites("shop", 3));
		s.findViewById(R.id.tv_shops_favourite).performClick();
		waitFor(() -> text(s, R.id.tv_shops_favourite).equals("收藏"));
		assertEquals(0, favourites("shop", 3));

		AdapterView<?> coupons = (AdapterView<?>) s.findViewById(R.id.hlv_shops_coupon);
		assertEquals(1, coupons.getAdapter().getCount());
		// Shop 3 offers one coupon, and tapping it claims coupon 5. The success message comes in a
		// dialog's tv_msg, not a toast.
		tap(coupons, 0);
		waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString()
				.equals("领取成功，到个人中心查看优惠券哦!"));
		assertTrue(claimed(5));
		// After the claim, the stored coupon at index 4 has 19 left. The second-claim test checks
		// that a refused claim leaves the same count.
		assertEquals(19, backend.store().coupons.get(4).quantity);

		// The first category row is built fresh with getView to reach its tile grid. Its first
		// tile opens the detail page with product 5 as the PRODUCT extra.
		GridView tiles = (GridView) categories.getAdapter().getView(0, null, categories).findViewById(R.id.nsgv_shopsdetail_common);
		tap(tiles, 0);
		assertEquals(5, started(s, ProductDetailActivity.class).getIntExtra("PRODUCT", 0));
	}

	@Test
	public void searchesInTheShopAndShowsItOnTheMap() {
		ShopsDetailActivity s = shop(3);
		((EditText) s.findViewById(R.id.et_nav_search)).setText("华为");
		s.findViewById(R.id.iv_nav_search).performClick();
		AllProductsActivity found = open(AllProductsActivity.class, started(s, AllProductsActivity.class));
		assertEquals("华为", text(found, R.id.tv_top_title));
		// Only product 6 of shop 3 matches 华为, and the results screen is titled with the keyword.
		assertEquals(List.of(6), products(found, 1));

		logIn();
		s.findViewById(R.id.tv_shops_header_address).performClick();
		ShopsMapActivity m = open(ShopsMapActivity.class, started(s, ShopsMapActivity.class));
		AMap map = ((MapView) m.findViewById(R.id.fr_map)).getMap();
		assertEquals(1, map.getMapScreenMarkers().size());
		Marker marker = map.getMapScreenMarkers().get(0);
		assertEquals("家电生活馆", marker.getTitle());
		assertEquals(30.28, marker.getPosition().latitude, 1e-9);
		assertEquals(120.13, marker.getPosition().longitude, 1e-9);
		map.getOnMapLoadedListener().onMapLoaded();
		assertEquals(2, map.getCameraUpdates().size());
		// The info window comes from the map's InfoWindowAdapter. Its tv_map_home button leads
		// back to the shop page with bid 3.
		map.getInfoWindowAdapter().getInfoWindow(marker).findViewById(R.id.tv_map_home).performClick();
		assertEquals(3, started(m, ShopsDetailActivity.class).getIntExtra("bid", 0));
	}

	@Test
	public void allProductsPagesToTheLastPageAndSorts() {
		// Shop 3's 3 seeded products plus 14 added make 17. Pages of 8 give 8, then 16, then 17,
		// and the pull after that shows the end toast.
		addProducts(3, "测试家电", 14, false);
		logIn();
		ShopsDetailActivity s = shop(3);
		s.findViewById(R.id.tv_shops_total).performClick();
		AllProductsActivity all = open(AllProductsActivity.class, started(s, AllProductsActivity.class));
		assertEquals("全部产品", text(all, R.id.tv_top_title));
		assertEquals(8, products(all, 8).size());
		PullToRefreshGridView grid = (PullToRefreshGridView) all.findViewById(R.id.gv_products);
		// A refused page shows rl_re_search and adds nothing. The following pull asks for the same
		// page again and reaches 16.
		backend.refuse("findbusTypePdList");
		all.onPullUpToRefresh(grid);
		waitFor(() -> all.findViewById(R.id.rl_re_search).getVisibility() == View.VISIBLE);
		all.onPullUpToRefresh(grid);
		assertEquals(16, products(all, 16).size());
		all.onPullUpToRefresh(grid);
		List<Integer> ids = products(all, 17);
		// Every product of shop 3 in the store, seeded or added, must be among the 17 shown.
		for (Store.Product p : backend.store().products) if (p.shopId == 3) assertTrue(ids.contains(p.id));
		all.onPullUpToRefresh(grid);
		assertEquals("已经到底了!", toast());

		// A new sort reloads from page one, so the grid drops from 17 back to 8. Calling products
		// with 0 skips its own wait, so the outer wait polls until the count is 8.
		sortBy(all, 2);
		waitFor(() -> products(all, 0).size() == 8);
		assertEquals(List.of(6, 5, 7), products(all, 8).subList(0, 3));
	}

	@Test
	public void loggedOutTheMemberActionsLeadToLogIn() {
		ShopsDetailActivity s = shop(3);
		s.findViewById(R.id.tv_shops_header_address).performClick();
		// The null check passing shows that started() took the map intent off the queue and that
		// the address tap asked for no log-in.
		started(s, ShopsMapActivity.class);
		assertNull("a visitor's other taps ask no log-in", shadowOf(s).getNextStartedActivity());
		s.findViewById(R.id.tv_shops_favourite).performClick();
		// Taps on the favourite and the coupon by a visitor each start the log-in screen and store
		// nothing.
		assertEquals("请先登录", toast());
		started(s, UserLoginActivity.class);
		tap((AdapterView<?>) s.findViewById(R.id.hlv_shops_coupon), 0);
		started(s, UserLoginActivity.class);
		assertEquals(0, favourites("shop", 3));
		assertFalse(claimed(5));
	}

	@Test
	public void refusesASecondClaimAndSurvivesAServerFailure() {
		logIn();
		ShopsDetailActivity s = shop(3);
		AdapterView<?> coupons = (AdapterView<?>) s.findViewById(R.id.hlv_shops_coupon);
		tap(coupons, 0);
		waitFor(() -> claimed(5));
		tap(coupons, 0);
		// A second claim of the same coupon is refused with a toast, and the count stays at 19.
		waitFor(() -> "优惠券已领完，下次再来哦".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(19, backend.store().coupons.get(4).quantity);

		// The screen is opened directly rather than through shop(), because shop() waits for a
		// name that a failed load never shows.
		backend.fail("findBusDetail");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopsDetailActivity.class);
		intent.putExtra("bid", 3);
		ShopsDetailActivity failed = open(ShopsDetailActivity.class, intent);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("", text(failed, R.id.tv_shops_name));
	}

	@Test
	public void theShopListReusesRowsRetriesAFailedPageAndSortsFromPageOne() {
		addShops();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopsListActivity.class);
		intent.putExtra("SERACH_KEY", "馆");
		ShopsListActivity s = open(ShopsListActivity.class, intent);
		PullToRefreshListView ptr = (PullToRefreshListView) s.findViewById(R.id.lv_shopslist_detail);
		ListView list = ptr.getRefreshableView();
		assertEquals(List.of(3, 2, 20), shops(s).subList(0, 3));
		// one row reused for shop 3 (certified, level 9), shop 20 (level 0), then shop 2 (not certified, level 3)
		int h = list.getHeaderViewsCount();
		// getView positions are offset by the header count. Passing each returned view back as
		// convertView fills one view three times. Position h+2 is shop 20 and h+1 is shop 2, so
		// the rating bar must hide for level 0 and show again for the next shop. A row that kept
		// the previous shop's state would fail one check.
		View row = list.getAdapter().getView(h, null, list);
		row = list.getAdapter().getView(h + 2, row, list);
		assertEquals(View.GONE, row.findViewById(R.id.rb_shops_rating).getVisibility());
		row = list.getAdapter().getView(h + 1, row, list);
		assertEquals(View.VISIBLE, row.findViewById(R.id.rb_shops_rating).getVisibility());
		// The certification icon of an uncertified shop's row opens no dialog, since the latest
		// dialog is still the same object.
		Dialog shown = ShadowDialog.getLatestDialog();
		row.findViewById(R.id.iv_shops_authicon).performClick();
		assertSame(shown, ShadowDialog.getLatestDialog());

		// a failed page ends the pull with a message and is asked for again; a new sort starts from page 1
		backend.fail("findProductList");
		// Clearing the refreshing flag first makes the isRefreshing check below reflect only what
		// the activity did with the failed page.
		ptr.setRefreshing(false);
		s.onPullUpToRefresh(ptr);
		assertEquals(10, shops(s).size());
		assertFalse(ptr.isRefreshing());
		assertEquals("加载失败", toast());
		// After reset the store lacks the added shops, so they are added again. The second page
		// then brings the 2 missing shops, making 12; had they survived, re-adding would have
		// given 20.
		backend.reset();
		addShops();
		s.onPullUpToRefresh(ptr);
		assertEquals(12, shops(s).size());
		// The new sort starts over at page one: 10 rows, with level-0 shops 20 and 21 first.
		sortBy(s, 2);
		assertEquals(List.of(20, 21), shops(s).subList(0, 2));
		assertEquals(10, shops(s).size());

		// a refused page ends the pull too, and is asked for again
		backend.refuse("findProductList");
		ptr.setRefreshing(false);
		s.onPullUpToRefresh(ptr);
		assertEquals(10, shops(s).size());
		assertFalse(ptr.isRefreshing());
		s.onPullUpToRefresh(ptr);
		assertEquals(12, shops(s).size());
	}

	@Test
	public void theSellersListRetriesAFailedPage() {
		// Eleven products in shop 1, all titled 华为 P8 手机, the title the sellers list is opened
		// with.
		addProducts(1, "华为 P8 手机", 11, true);
		Product p = new Product();
		p.title = "华为 P8 手机";
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductShopsListActivity.class);
		intent.putExtra("itemView", p);
		ProductShopsListActivity a = open(ProductShopsListActivity.class, intent);
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_shops_detail);
		waitFor(() -> rows(ptr.getRefreshableView()).size() == 10);
		backend.fail("findSameProBuslist");
		ptr.setRefreshing(false);
		a.onPullUpToRefresh(ptr);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertFalse(ptr.isRefreshing());
		assertEquals("加载失败", toast());
		backend.reset();
		addProducts(1, "华为 P8 手机", 11, true);
		backend.refuse("findSameProBuslist");
		// Clearing toasts makes the next 加载失败 come from the refused page rather than the earlier
		// failure.
		ShadowToast.reset();
		a.onPullUpToRefresh(ptr);
		waitFor(() -> "加载失败".equals(toast()));
		// The pull after the refused one fetches that page again, bringing the list to 13 rows.
		a.onPullUpToRefresh(ptr);
		waitFor(() -> rows(ptr.getRefreshableView()).size() == 13);
	}

	/** The shop page as the shop lists open it, once its data is shown. */
	private static ShopsDetailActivity shop(int bid) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopsDetailActivity.class);
		intent.putExtra("bid", bid);
		ShopsDetailActivity s = open(ShopsDetailActivity.class, intent);
		// A non-empty shop name means the details have been shown.
		waitFor(() -> text(s, R.id.tv_shops_name).length() > 0);
		return s;
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The product ids in the grid once it holds n of them (any number for n = 0). */
	private static List<Integer> products(AllProductsActivity a, int n) {
		final GridView grid = ((PullToRefreshGridView) a.findViewById(R.id.gv_products)).getRefreshableView();
		// For n = 0 the wait ends at once, and whatever the grid holds is returned. The loop also
		// copes with a grid that has no adapter yet.
		waitFor(() -> n == 0 || grid.getAdapter() != null && grid.getAdapter().getCount() == n);
		List<Integer> ids = new ArrayList<Integer>();
		for (int i = 0; grid.getAdapter() != null && i < grid.getAdapter().getCount(); i++) ids.add(((Product) grid.getAdapter().getItem(i)).id);
		return ids;
	}

	private static int favourites(String kind, int target) {
		int n = 0;
		// Counts stored favourites of member 1 with this kind and target. A duplicate entry would
		// show as 2, not 1.
		for (Store.Favourite f : backend.store().favourites) if (f.memberId == 1 && f.kind.equals(kind) && f.targetId == target) n++;
		return n;
	}

	/** The shop ids in the shop list once it is loaded. */
	private static List<Integer> shops(ShopsListActivity s) {
		// Rows are read only after the latest dialog has closed, taken as the end of loading.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		List<Integer> ids = new ArrayList<Integer>();
		for (Object o : rows(((PullToRefreshListView) s.findViewById(R.id.lv_shopslist_detail)).getRefreshableView())) ids.add(((BusinessMan) o).id);
		return ids;
	}

	private static boolean claimed(int couponId) {
		for (Store.MemberCoupon mc : backend.store().memberCoupons) if (mc.memberId == 1 && mc.couponId == couponId) return true;
		return false;
	}
}
