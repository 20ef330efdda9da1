/*
 * Searches from the header of a Hangzhou home tab. chooseType opens the type popup from the type
 * label and picks a row, which must close the popup. search types a keyword, clicks the search
 * icon and returns the next started intent, or null when nothing started. Type 2 opens
 * SearchResultActivity with key and type extras, and type 1 opens ShopsListActivity. Each target
 * is built from its intent to check the rows the backend returns.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.SearchResultActivity;
import com.bm.zhengpinmao.activity.ShopsListActivity;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.Product;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** A search from the home tab, with the type menu; an empty keyword is refused. */
public class HomeSearchTest extends AppTestBase {

	private MainActivity activity;
	private View header;

	@Before
	public void openHangzhouHome() {
		HomeTabTest.setCity("杭州", "330100");
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Views are looked up in the home fragment's own view, so ids such as et_search resolve
		// inside the home tab.
		header = activity.getSupportFragmentManager().findFragmentByTag("homepage").getView();
		waitFor(() -> true);
	}

	private Intent search(String key) {
		((EditText) header.findViewById(R.id.et_search)).setText(key);
		header.findViewById(R.id.iv_home_search).performClick();
		return shadowOf(activity).getNextStartedActivity();
	}

	private void chooseType(int item) {
		header.findViewById(R.id.tv_search).performClick();
		PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(menu.isShowing());
		((ListView) menu.getContentView().findViewById(R.id.lv_menu)).performItemClick(null, item, item);
		assertFalse(menu.isShowing());
	}

	@Test
	public void keywordOfTheChosenTypeOpensItsResults() {
		chooseType(2);
		assertEquals("品牌", ((TextView) header.findViewById(R.id.tv_search)).getText().toString());
		// Spaces around the keyword are trimmed before it goes into the extra.
		Intent intent = search(" 耐克 ");
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("耐克", intent.getStringExtra("SERACH_KEY"));
		assertEquals(2, intent.getIntExtra("SERACH_TYPE", -1));
		SearchResultActivity results = Robolectric.buildActivity(SearchResultActivity.class, intent).setup().get();
		final ListView products = ((PullToRefreshListView) results.findViewById(R.id.lv_my_product)).getRefreshableView();
		// Two products match this keyword in the backend, in this order.
		waitFor(() -> rows(products).size() == 2);
		assertEquals("耐克 跑步鞋", ((Product) rows(products).get(0)).title);
		assertEquals("耐克 运动T恤", ((Product) rows(products).get(1)).title);

		chooseType(1);
		intent = search("数码");
		assertEquals(ShopsListActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals("数码", intent.getStringExtra("SERACH_KEY"));
		ShopsListActivity shops = Robolectric.buildActivity(ShopsListActivity.class, intent).setup().get();
		final ListView shopList = ((PullToRefreshListView) shops.findViewById(R.id.lv_shopslist_detail)).getRefreshableView();
		waitFor(() -> rows(shopList).size() == 1);
		assertEquals("数码城旗舰店", ((BusinessMan) rows(shopList).get(0)).name);
	}

	@Test
	public void emptyKeywordIsRefused() {
		// A keyword that is blank once trimmed starts nothing and shows a toast instead.
		assertNull(search("  "));
		waitFor(() -> "请输入查询关键字".equals(ShadowToast.getTextOfLatestToast()));
	}
}
