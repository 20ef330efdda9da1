/*
 * Opens the news list from the home tab's new banner, with Hangzhou stored, and checks what a
 * tapped row starts and how the list pages. openNews builds MainActivity, catches the intent it
 * started and builds RecommandNewsActivity from it. tap clicks a row past the list's headers and
 * returns the next intent the news activity started. Paging is driven by calling the activity's
 * pull listener through HomeTabTest.pullUp. Meanwhile the backend is told to fail or refuse a
 * call, to check that a bad page leaves the rows as they were and is asked for again.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.ProductDetailActivity;
import com.bm.zhengpinmao.activity.RecommandNewsActivity;
import com.bm.zhengpinmao.activity.ShopsDetailActivity;
import com.bm.zhengpinmao.activity.WebActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;

/** The city's promotions and news, opened from the home tab; a tap opens the product, shop or web page. */
public class HomeNewsTest extends AppTestBase {

	private RecommandNewsActivity news;
	private PullToRefreshListView ptr;
	private ListView list;

	@Before
	public void chooseHangzhou() {
		HomeTabTest.setCity("杭州", "330100");
	}

	private void openNews() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.iv_new).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(RecommandNewsActivity.class.getName(), intent.getComponent().getClassName());
		news = Robolectric.buildActivity(RecommandNewsActivity.class, intent).setup().get();
		ptr = (PullToRefreshListView) news.findViewById(R.id.lv_recommand_news);
		list = ptr.getRefreshableView();
	}

	private Intent tap(int index) {
		// Header rows shift adapter positions, so index 0 is the first ad row; the position also
		// serves as the id.
		int position = list.getHeaderViewsCount() + index;
		list.performItemClick(null, position, position);
		// Null when the tap started nothing.
		return shadowOf(news).getNextStartedActivity();
	}

	@Test
	public void tapOpensTheProductShopOrWebPage() {
		openNews();
		waitFor(() -> HomeTabTest.shownIds(list).equals(Arrays.asList(1, 2, 3)));

		Intent product = tap(0);
		assertEquals(ProductDetailActivity.class.getName(), product.getComponent().getClassName());
		assertEquals(1, product.getIntExtra("PRODUCT", 0));
		Intent shop = tap(1);
		assertEquals(ShopsDetailActivity.class.getName(), shop.getComponent().getClassName());
		assertEquals(2, shop.getIntExtra("bid", 0));
		Intent page = tap(2);
		assertEquals(WebActivity.class.getName(), page.getComponent().getClassName());

		WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
		assertEquals("广告", ((TextView) web.findViewById(R.id.tv_top_title)).getText().toString());
		// The web page loads the third ad's link, under the fixed title shown in the title bar.
		assertEquals(backend.store().ads.get(2).linkSrc, shadowOf((WebView) web.findViewById(R.id.web)).getLastLoadedUrl());
	}

	@Test
	public void pullUpPagesToTheEndAndRetriesAFailedPage() {
		// Three Hangzhou ads plus eight added make eleven; the first page holds ten (1, 2, 3 and
		// 200 to 206), which leaves 207 for the next page.
		for (int i = 0; i < 8; i++) backend.store().ads.add(HomeTabTest.ad(200 + i, "330100", "1"));
		openNews();
		waitFor(() -> HomeTabTest.shownIds(list).size() == 10);
		assertEquals(Arrays.asList(1, 2, 3, 200, 201, 202, 203, 204, 205, 206), HomeTabTest.shownIds(list));

		backend.fail("getAllAdvertisements");
		HomeTabTest.pullUp(ptr, news);
		// A failed page adds no rows.
		assertEquals(10, HomeTabTest.shownIds(list).size());

		// After reset the eight ads are added again, so the next page still has 207 to return.
		backend.reset();
		for (int i = 0; i < 8; i++) backend.store().ads.add(HomeTabTest.ad(200 + i, "330100", "1"));
		backend.refuse("getAllAdvertisements"); // a refused page ends the pull too, and is asked for again
		HomeTabTest.pullUp(ptr, news);
		assertEquals(10, HomeTabTest.shownIds(list).size());
		HomeTabTest.pullUp(ptr, news);
		// The retry asks for the same second page, which adds only 207 as row eleven.
		assertEquals(11, HomeTabTest.shownIds(list).size());
		assertEquals(Integer.valueOf(207), HomeTabTest.shownIds(list).get(10));

		HomeTabTest.pullUp(ptr, news);
		waitFor(() -> "已到最后一页，再无数据".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(11, HomeTabTest.shownIds(list).size());

		ptr.setRefreshing(false); // a pull from the top empties the list: a scroll before the answer finds no stale row
		// The pull-down listener is called directly after the list is put in its refreshing state,
		// in the same way pullUp does for the end.
		news.onPullDownToRefresh(ptr);
		// Scrolling while the refresh is pending must not fail; the list then ends on the first
		// page again, without row 207.
		list.scrollListBy(300);
		waitFor(() -> HomeTabTest.shownIds(list).equals(Arrays.asList(1, 2, 3, 200, 201, 202, 203, 204, 205, 206)));
	}
}
