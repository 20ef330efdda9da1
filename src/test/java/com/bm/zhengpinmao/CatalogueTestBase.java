/*
 * Gives the catalogue and shop tests their shared setup and steps. Before each test it sets a
 * fixed city in the preferences. Its helpers open an activity through its full lifecycle, tap list
 * items, pick sorts and read toasts. The seeding helpers write straight into backend.store(), so
 * the next request a screen makes already sees the new products or shops.
 */
package com.bm.zhengpinmao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;

import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;


/** Shared steps of the catalogue and shop tests: the city is 杭州, nobody logged in unless a test logs in. */
public abstract class CatalogueTestBase extends AppTestBase {

	@Before
	public void inHangzhou() {
		// JUnit runs superclass @Before methods first, so this runs after AppTestBase's. The
		// location id 330100 is also the cityId that addShops gives its shops.
		SharedPreferencesHelper prefs = prefs();
		prefs.setLocation("杭州");
		prefs.setLocationId("330100");
		prefs.setLongitude("120.13");
		prefs.setLatitude("30.28");
	}

	static <T extends Activity> T open(Class<T> c, Intent intent) {
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	/** Taps an item of a list or grid, as the user does. */
	static void tap(AdapterView<?> list, int position) {
		// The row view is built fresh with getView, and the position doubles as the id. Positions
		// count header views, as performItemClick expects.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** Picks an entry of the sort menu that the sort button of the screen's navigation bar opens. */
	static void sortBy(Activity a, int position) {
		a.findViewById(R.id.iv_sort).performClick();
		ListView sorts = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.lv_sorts);
		tap(sorts, position);
	}

	/** The text of the latest toast (ToastMgr posts them to the main looper). */
	static String toast() {
		// The condition holds at once, so waitFor is called only to let pending main-looper work,
		// such as a posted toast, run first.
		waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}

	/** Adds n products on sale to a shop, each with one spec priced 10 + its number; titled title, or title + number. */
	static void addProducts(int shopId, String title, int n, boolean sameTitle) {
		for (int i = 0; i < n; i++) {
			Store.Product p = new Store.Product();
			// Ids continue from 100 plus the current store size. With 20 products stored, the
			// first new one is 120, and a second call keeps counting on.
			p.id = 100 + backend.store().products.size();
			p.shopId = shopId;
			p.title = sameTitle ? title : title + i;
			p.brandId = 2;
			p.categoryId = 5;
			p.issale = 1;
			Store.Module m = new Store.Module();
			m.moduleId = p.id;
			m.moduleDetail = "标准";
			m.supplyCount = 5;
			// The price rises with the number: product 3 of a batch costs 13.
			m.localPrice = 10 + i;
			p.modules.add(m);
			backend.store().products.add(p);
		}
	}

	/** Ten more shops named with 馆 in 杭州, of level 0 and not certified: the shop search has two pages. */
	static void addShops() {
		for (int i = 0; i < 10; i++) {
			Store.Shop sh = new Store.Shop();
			// Ids 20 to 29, named 新开馆0 to 新开馆9. The level and certification fields keep their
			// defaults.
			sh.id = 20 + i;
			sh.name = "新开馆" + i;
			sh.cityId = "330100";
			sh.address = "测试路" + i + "号";
			backend.store().shops.add(sh);
		}
	}
}
