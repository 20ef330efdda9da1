/*
 * Drives the product search screen and the shop search screens through Robolectric against the
 * backend, checking what each screen shows after each step. Product searches start either from the
 * category grid of MainActivity or from an intent carrying SERACH_KEY. They then change keyword,
 * brand and page. Shop searches switch the search type to 商家, which sends the next search to
 * ShopsListActivity with its list, map markers and sort menu. Several tests make backend fail or
 * refuse a named call to check that a screen ends its loading and keeps or clears its rows as it
 * should.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.Marker;
import com.bm.zhengpinmao.activity.AllProductsActivity;
import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.SearchResultActivity;
import com.bm.zhengpinmao.activity.ShopsDetailActivity;
import com.bm.zhengpinmao.activity.ShopsListActivity;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.TypepdList;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Product search results (category, keyword, brand, paging) and shop search results (list, map, sort). */
public class CatalogueSearchTest extends CatalogueTestBase {

	@Test
	public void searchesByCategoryKeywordAndBrandAndPagesToTheEnd() {
		// Seventeen products, 测试商品0 to 测试商品16, in shop 1. Only these have ids from 100, which
		// tests() relies on.
		addProducts(1, "测试商品", 17, false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.ll_menu_products).performClick();
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("category").getView() != null);
		final PullToRefreshGridView grid = (PullToRefreshGridView) main.getSupportFragmentManager()
				.findFragmentByTag("category").getView().findViewById(R.id.gv_category_1);
		waitFor(() -> grid.getRefreshableView().getAdapter() != null);
		// The first category tile opens the search results. Its list, products 2 and 6, holds none
		// of the added products.
		tap(grid.getRefreshableView(), 0);
		SearchResultActivity a = open(SearchResultActivity.class, started(main, SearchResultActivity.class));
		assertEquals(List.of(2, 6), CatalogueCategoryTest.shownProducts(a));

		search(a, "测试");
		// The keyword matches all 17 added products, but the first page shows only 15.
		assertEquals(15, tests(CatalogueCategoryTest.shownProducts(a)));
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_my_product);
		// A refused page adds nothing, so the pull below leaves the 15 rows. The pull after it
		// asks again for the same page and brings the last 2.
		backend.refuse("findProductList");
		a.onPullUpToRefresh(ptr);
		assertEquals(15, tests(CatalogueCategoryTest.shownProducts(a)));
		a.onPullUpToRefresh(ptr);
		assertEquals(17, tests(CatalogueCategoryTest.shownProducts(a)));
		a.onPullUpToRefresh(ptr);
		assertEquals("已经到底了!", toast());

		View bar = a.findViewById(R.id.category_bar);
		// The second group of the category bar is a brand list. Its third entry both retitles the
		// screen 耐克 and limits the results to products 3 and 4.
		bar.findViewById(R.id.tv_group_name2).performClick();
		tap((ListView) bar.findViewById(R.id.lv_productlist_ct), 2);
		assertEquals("耐克", ((TextView) a.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals(List.of(3, 4), CatalogueCategoryTest.shownProducts(a));

		// A new keyword search must drop the brand filter. The added products are not among that
		// brand's results, yet the pull below brings all 17 of them.
		search(a, "测试");
		CatalogueCategoryTest.shownProducts(a);
		a.onPullUpToRefresh(ptr);
		assertEquals(17, tests(CatalogueCategoryTest.shownProducts(a)));
		search(a, "耐克");
		assertEquals(List.of(3, 4), CatalogueCategoryTest.shownProducts(a));

		// A search with no match must clear the list. No child may still carry a product name, and
		// the rl_re_search view is shown instead.
		search(a, "不存在的商品");
		assertEquals(List.of(), CatalogueCategoryTest.shownProducts(a));
		ListView list = ptr.getRefreshableView();
		// Child views only reflect the new data after a layout pass, so the row check waits for
		// one.
		waitFor(() -> !list.isLayoutRequested());
		for (int i = 0; i < list.getChildCount(); i++) assertEquals(null, list.getChildAt(i).findViewById(R.id.tv_productlist_pname));
		assertEquals(View.VISIBLE, a.findViewById(R.id.rl_re_search).getVisibility());
	}

	@Test
	public void shopSearchListsMapsSortsAndOpensAShop() {
		Intent home = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		home.putExtra("SERACH_KEY", "华为");
		home.putExtra("SERACH_TYPE", 0);
		SearchResultActivity a = open(SearchResultActivity.class, home);
		CatalogueCategoryTest.shownProducts(a);
		// tv_search opens a popup of search types. Its second entry switches to shop search, so
		// the next search opens ShopsListActivity instead of listing products.
		a.findViewById(R.id.tv_search).performClick();
		tap((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_menu), 1);
		assertEquals("商家", ((TextView) a.findViewById(R.id.tv_search)).getText().toString());
		search(a, "馆");
		ShopsListActivity s = open(ShopsListActivity.class, started(a, ShopsListActivity.class));
		// The two seeded shops whose names contain 馆, shop 3 first in the default order.
		assertEquals(List.of(3, 2), shops(s));

		AMap map = ((MapView) s.findViewById(R.id.map)).getMap();
		// Markers are titled with the shop addresses, in the same order as the list rows.
		assertEquals(List.of("杭州市西湖区文三路200号", "杭州市上城区湖滨路8号"), titles(map));
		// Map loading is reported by hand here. The screen must then move the camera twice.
		map.getOnMapLoadedListener().onMapLoaded();
		assertEquals(2, map.getCameraUpdates().size());
		s.findViewById(R.id.ll_shops_right).performClick();
		assertEquals(View.VISIBLE, s.findViewById(R.id.lv_shopslist_detail).getVisibility());
		assertEquals(View.GONE, s.findViewById(R.id.map).getVisibility());

		// The third sort entry reverses the two shops, and the markers take the new order too.
		sortBy(s, 2);
		assertEquals(List.of(2, 3), shops(s));
		assertEquals(List.of("杭州市上城区湖滨路8号", "杭州市西湖区文三路200号"), titles(map));
		// With the pull-to-refresh header counted, position 1 is the first row, shop 2. Tapping it
		// opens that shop with its id as bid.
		tap(((PullToRefreshListView) s.findViewById(R.id.lv_shopslist_detail)).getRefreshableView(), 1);
		assertEquals(2, started(s, ShopsDetailActivity.class).getIntExtra("bid", 0));
	}

	@Test
	public void shopListPagesToTheLastPage() {
		// Ten added shops plus the two seeded ones make 12 matches for 馆: a first page of 10, a
		// second of 2, then nothing.
		addShops();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopsListActivity.class);
		intent.putExtra("SERACH_KEY", "馆");
		ShopsListActivity s = open(ShopsListActivity.class, intent);
		assertEquals(10, shops(s).size());
		PullToRefreshListView ptr = (PullToRefreshListView) s.findViewById(R.id.lv_shopslist_detail);
		s.onPullUpToRefresh(ptr);
		assertEquals(12, shops(s).size());
		// The map keeps the markers of every loaded page, 12 after the second.
		assertEquals(12, ((MapView) s.findViewById(R.id.map)).getMap().getMapScreenMarkers().size());
		s.onPullUpToRefresh(ptr);
		assertEquals("已到最后一页，再无数据", toast());
	}

	@Test
	public void aServerFailureClosesTheLoadingDialog() {
		// One failure of findProductList covers both screens, since the shop search uses it too.
		// shops() returns only once the latest dialog has closed, so its empty result shows
		// loading ended with no rows.
		backend.fail("findProductList");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ShopsListActivity.class);
		intent.putExtra("SERACH_KEY", "馆");
		ShopsListActivity s = open(ShopsListActivity.class, intent);
		assertEquals(List.of(), shops(s));
		Intent home = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		home.putExtra("SERACH_KEY", "华为");
		SearchResultActivity a = open(SearchResultActivity.class, home);
		assertEquals(List.of(), CatalogueCategoryTest.shownProducts(a));
	}

	@Test
	public void aFailedNewSearchLeavesNoOldRows() {
		Intent home = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		home.putExtra("SERACH_KEY", "耐克");
		SearchResultActivity a = open(SearchResultActivity.class, home);
		assertEquals(List.of(3, 4), CatalogueCategoryTest.shownProducts(a));
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_my_product)).getRefreshableView();
		waitFor(() -> !list.isLayoutRequested());
		// Confirms that a product row is really drawn before the failure, so the empty check at
		// the end cannot pass on a list that was never laid out.
		assertTrue(list.getChildAt(1).findViewById(R.id.tv_productlist_pname) != null);
		// The failed search must also drop the 耐克 rows already shown, not merely add none.
		backend.fail("findProductList");
		search(a, "华为");
		assertEquals(List.of(), CatalogueCategoryTest.shownProducts(a));
		waitFor(() -> !list.isLayoutRequested());
		for (int i = 0; i < list.getChildCount(); i++) assertEquals(null, list.getChildAt(i).findViewById(R.id.tv_productlist_pname));
	}

	@Test
	public void aShopsProductListThatFailsClosesItsLoadingDialog() {
		// The in-shop search must close its loading dialog both when findbusTypePdList fails and,
		// after the reset, when the server answers with a failure status.
		backend.fail("findbusTypePdList");
		searchInShop(3);
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		backend.reset();
		searchInShop(99); // a shop the server no longer knows: it answers a failure status
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** The in-shop search results, as the shop page's search bar opens them. */
	private static void searchInShop(int bid) {
		// The type carries only the shop id; the keyword goes in SEARCH_KEY.
		TypepdList type = new TypepdList();
		type.busId = bid;
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AllProductsActivity.class);
		intent.putExtra("TYPE", type);
		intent.putExtra("SEARCH_KEY", "华为");
		open(AllProductsActivity.class, intent);
	}

	/**
	 * Sets the keyword and taps the search icon without waiting. Callers read results through
	 * helpers that wait for loading to end.
	 */
	private static void search(SearchResultActivity a, String key) {
		((EditText) a.findViewById(R.id.et_search)).setText(key);
		a.findViewById(R.id.iv_search).performClick();
	}

	/** How many of the products are the ones the test added (ids from 100), which must be all of them. */
	private static int tests(List<Integer> ids) {
		// An id below 100 means a seeded product slipped into the results, which fails the test.
		for (int id : ids) assertTrue(id >= 100);
		return ids.size();
	}

	private static List<Integer> shops(ShopsListActivity s) {
		ListView list = ((PullToRefreshListView) s.findViewById(R.id.lv_shopslist_detail)).getRefreshableView();
		// Rows are read only after the latest dialog has closed, which these tests take as the end
		// of loading.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		List<Integer> ids = new ArrayList<Integer>();
		for (Object o : rows(list)) ids.add(((BusinessMan) o).id);
		return ids;
	}

	private static List<String> titles(AMap map) {
		List<String> l = new ArrayList<String>();
		for (Marker m : map.getMapScreenMarkers()) l.add(m.getTitle());
		return l;
	}
}
