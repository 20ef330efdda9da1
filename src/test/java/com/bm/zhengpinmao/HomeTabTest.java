/*
 * Checks the home tab of Hangzhou against the backend's store. It also provides helpers that the
 * other home and order tests reuse: setCity writes a city into the shared preferences, ad builds
 * extra store ads, shownIds reads ad ids from a list's rows, shows tells whether an image view
 * holds a loaded bitmap, and pullUp drives a load-more through a list's listener. Each test stores
 * Hangzhou first, and openHome then builds MainActivity and keeps its home fragment and promotion
 * list.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;


import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.ProductDetailActivity;
import com.bm.zhengpinmao.activity.RecommandNewsActivity;
import com.bm.zhengpinmao.activity.SearchResultActivity;
import com.bm.zhengpinmao.activity.ShopsDetailActivity;
import com.bm.zhengpinmao.activity.WebActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.BusinessCircle;
import com.bm.zhengpinmao.bean.RecommendAd;
import com.bm.zhengpinmao.fragment.CategoryFragment;
import com.bm.zhengpinmao.fragment.HomePageFragment;
import com.bm.zhengpinmao.views.CustomNetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The home tab of a chosen city: promotions paged by pulling up, the banners, the centre grid, a promotion's page. */
public class HomeTabTest extends AppTestBase {

	private MainActivity activity;
	private HomePageFragment home;
	/**
	 * The pull-to-refresh wrapper: tests read rows from its inner ListView and pass the wrapper
	 * itself to pullUp.
	 */
	private PullToRefreshListView lv_sale;

	@Before
	public void chooseHangzhou() {
		setCity("杭州", "330100");
	}

	/** Stores the city as SelectCityActivity does on a choice. */
	static void setCity(String name, String id) {
		// Both values are written, so tests start from the same state a real choice leaves.
		prefs().setLocation(name);
		prefs().setLocationId(id);
	}

	static Store.Ad ad(int id, String cityId, String type) {
		Store.Ad a = new Store.Ad();
		a.id = id;
		a.cityId = cityId;
		a.type = type;
		// Each extra ad gets its own image path under the backend's root, built from its id; id
		// 100 gives /img/extra_100.png.
		a.imgsrc = backend.rootUrl() + "/img/extra_" + id + ".png";
		// Every extra ad gets the same link settings, with product 1 and business 1 as targets.
		a.linkType = 1;
		a.productid = 1;
		a.bussid = 1;
		return a;
	}

	/** The ids of the ads a list shows (its header and footer rows left out). */
	static List<Integer> shownIds(ListView list) {
		List<Integer> ids = new ArrayList<Integer>();
		// rows() leaves out header and footer rows, so every remaining row must be a RecommendAd
		// or the cast fails.
		for (Object ad : rows(list)) {
			ids.add(((RecommendAd) ad).id);
		}
		return ids;
	}

	/** The view shows a picture that it has loaded. */
	static boolean shows(ImageView view) {
		// A drawable that is not a BitmapDrawable, or one without a bitmap, counts as not loaded
		// yet.
		return view.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) view.getDrawable()).getBitmap() != null;
	}

	/** A pull from the end of a list, as the list reports it to its listener, until the list stops refreshing. */
	static <V extends View> void pullUp(final PullToRefreshBase<V> list, PullToRefreshBase.OnRefreshListener2<V> listener) {
		// setRefreshing(false) puts the list into its refreshing state without scrolling, as a
		// real pull would, and the listener is then called directly instead of through a gesture;
		// the wait ends once the load takes the list out of that state.
		list.setRefreshing(false);
		listener.onPullUpToRefresh(list);
		waitFor(() -> !list.isRefreshing());
	}

	private void openHome() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		home = (HomePageFragment) activity.getSupportFragmentManager().findFragmentByTag("homepage");
		lv_sale = (PullToRefreshListView) activity.findViewById(R.id.lv_sale);
	}

	/**
	 * The store's promotions for id 330100, in store order, which is the order the home list must
	 * show them in.
	 */
	private List<Integer> hangzhouPromotions() {
		List<Integer> ids = new ArrayList<Integer>();
		for (Store.Ad a : backend.store().promotions) {
			if (a.cityId.equals("330100")) ids.add(a.id);
		}
		return ids;
	}

	@Test
	public void pullingUpPagesToTheLastPageAndRetriesAFailedPage() {
		// Four Hangzhou promotions plus twelve added make sixteen; the first page holds fifteen,
		// leaving one for the second page.
		for (int i = 0; i < 12; i++) backend.store().promotions.add(ad(100 + i, "330100", null));
		List<Integer> all = hangzhouPromotions();
		assertEquals(16, all.size());
		openHome();
		final ListView list = lv_sale.getRefreshableView();
		waitFor(() -> shownIds(list).size() == 15);
		assertEquals(all.subList(0, 15), shownIds(list));

		// A failing page leaves the fifteen rows as they were.
		backend.fail("promotionList");
		pullUp(lv_sale, home);
		assertEquals(15, shownIds(list).size());

		// After reset the twelve are added again. A refused page also adds nothing, and the next
		// pull must ask for that same page, bringing the list to all sixteen.
		backend.reset();
		for (int i = 0; i < 12; i++) backend.store().promotions.add(ad(100 + i, "330100", null));
		backend.refuse("promotionList");
		pullUp(lv_sale, home);
		assertEquals(15, shownIds(list).size());
		pullUp(lv_sale, home);
		assertEquals(all, shownIds(list));

		// A pull past the last page shows the end toast and changes no rows.
		pullUp(lv_sale, home);
		waitFor(() -> "已经到底了!".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(all, shownIds(list));
	}

	@Test
	public void headerShowsTheCitysBannersAndGrid() {
		openHome();
		// the "new" banner: the city's first home ad, its image served by the backend
		final CustomNetworkImageView newImage = (CustomNetworkImageView) activity.findViewById(R.id.iv_new);
		waitFor(() -> shows(newImage));
		assertEquals(backend.store().ads.get(0).imgsrc, newImage.getImageURL());

		// the ad banners: the city's home ads (type 1), one dot each
		final ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_ads);
		waitFor(() -> pager.getAdapter() != null && pager.getChildCount() > 0);
		// Hangzhou's three home ads give three pages and three dots.
		assertEquals(3, pager.getAdapter().getCount());
		assertEquals(3, ((ViewGroup) activity.findViewById(R.id.ll_dots)).getChildCount());
		final CustomNetworkImageView first = (CustomNetworkImageView) pager.getChildAt(0);
		waitFor(() -> shows(first));
		assertEquals(backend.store().ads.get(0).imgsrc, first.getImageURL());
		// The first banner's ad links to product 1.
		first.performClick();
		Intent product = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(1, product.getIntExtra("PRODUCT", 0));

		// the grid: categories first, then the city's circles; a cell opens its search, "more" the category tab
		final GridView grid = (GridView) activity.findViewById(R.id.gv_data);
		waitFor(() -> grid.getAdapter() != null);
		// The grid holds nine cells whichever centre tab is chosen; after rl_centernav_3 the first
		// cells name Hangzhou's circles.
		assertEquals(9, grid.getAdapter().getCount());
		activity.findViewById(R.id.rl_centernav_3).performClick();
		assertEquals(9, grid.getAdapter().getCount());
		waitFor(() -> grid.getChildCount() == 9);
		assertEquals("武林商圈", ((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("湖滨商圈", ((TextView) grid.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		grid.performItemClick(grid.getChildAt(0), 0, 0);
		Intent search = shadowOf(activity).getNextStartedActivity();
		assertEquals(SearchResultActivity.class.getName(), search.getComponent().getClassName());
		assertEquals("武林商圈", search.getStringExtra("PRODUCT_TITLE"));
		assertEquals(3, search.getIntExtra("SERACH_TYPE", 0));
		grid.performItemClick(grid.getChildAt(2), 2, 2);
		assertNull(shadowOf(activity).getNextStartedActivity());

		// The ninth cell switches to the category tab instead of starting an activity, and that
		// tab's grid then lists the city's two circles.
		grid.performItemClick(grid.getChildAt(8), 8, 8);
		waitFor(() -> true);
		CategoryFragment category = (CategoryFragment) activity.getSupportFragmentManager().findFragmentByTag("category");
		assertTrue(category.isVisible());
		GridView categoryGrid = ((PullToRefreshGridView) category.getView()
				.findViewById(R.id.gv_category_1)).getRefreshableView();
		assertEquals(2, categoryGrid.getAdapter().getCount());
		assertEquals("武林商圈", ((BusinessCircle) categoryGrid.getAdapter().getItem(0)).name);
	}

	@Test
	public void tappingAPromotionOpensItsProductShopOrWebPage() {
		openHome();
		final ListView list = lv_sale.getRefreshableView();
		// Hangzhou's four promotions; the first three link to a product, a shop and a web page, in
		// that order.
		waitFor(() -> shownIds(list).size() == 4);
		int first = list.getHeaderViewsCount();
		list.performItemClick(null, first, first);
		Intent product = shadowOf(activity).getNextStartedActivity();
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(1, product.getIntExtra("PRODUCT", 0));
		list.performItemClick(null, first + 1, first + 1);
		Intent shop = shadowOf(activity).getNextStartedActivity();
		assertEquals(ShopsDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(2, shop.getIntExtra("bid", 0));
		list.performItemClick(null, first + 2, first + 2);
		Intent web = shadowOf(activity).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
		// The web intent carries the promotion's link and a title; the title's text is not
		// checked.
		assertEquals(backend.store().promotions.get(2).linkSrc, web.getStringExtra("url"));
		assertNotNull(web.getStringExtra("title"));

		// The more link opens the news list.
		activity.findViewById(R.id.ll_new_more).performClick();
		assertEquals(RecommandNewsActivity.class.getName(),
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}
}
