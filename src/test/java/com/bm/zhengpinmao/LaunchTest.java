/*
 * Runs a first launch from start to end. MainActivity finishes at once and starts
 * SelectCityActivity, the first hot city is picked, and the MainActivity the picker starts is
 * built from its intent. The home list must then show exactly the store's promotions for the
 * picked city's id, in store order. The four bottom-bar entries are clicked in turn, and
 * shownFragment checks after each click that the tagged fragment exists and is visible; the mine
 * tab must show its logged-out look.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.SelectCityActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.City;
import com.bm.zhengpinmao.bean.RecommendAd;
import com.bm.zhengpinmao.fragment.CategoryFragment;
import com.bm.zhengpinmao.fragment.HomePageFragment;
import com.bm.zhengpinmao.fragment.MineFragment;
import com.bm.zhengpinmao.fragment.ShoppingCartFragment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The first launch through the city picker, the home tab filled from the backend, and the four tabs. */
public class LaunchTest extends AppTestBase {

	@Test
	public void firstLaunchPicksACityThenOpensOnItsHomeTabAndSwitchesTabs() {
		MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
		// With no city stored, this first MainActivity finishes, and the picker is built from the
		// intent it started.
		assertTrue(first.isFinishing());
		SelectCityActivity picker = Robolectric.buildActivity(SelectCityActivity.class, started(first, SelectCityActivity.class)).setup().get();
		final GridView hot = (GridView) picker.findViewById(R.id.gv_hot_cities);
		waitFor(() -> hot.getAdapter() != null);
		City city = (City) hot.getAdapter().getItem(0);
		hot.performItemClick(null, 0, 0);
		// Picking a hot city stores its id before the picker starts MainActivity.
		assertEquals(city.id, prefs().getLocationId());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, started(picker, MainActivity.class)).setup().get();
		// the code asks no runtime permission, hands file:// URIs on, registers receivers unflagged and talks clear HTTP
		assertTrue(activity.getApplicationInfo().targetSdkVersion <= 22);
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_sale)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

		List<Integer> shown = new ArrayList<Integer>();
		// Header and footer rows are skipped at both ends of the adapter.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			shown.add(((RecommendAd) list.getAdapter().getItem(i)).id);
		}
		List<Integer> held = new ArrayList<Integer>();
		for (Store.Ad ad : backend.store().promotions) {
			if (ad.cityId.equals(city.id)) held.add(ad.id);
		}
		assertEquals(held, shown);
		assertTrue(shownFragment(activity, "homepage") instanceof HomePageFragment);

		activity.findViewById(R.id.ll_menu_products).performClick();
		assertTrue(shownFragment(activity, "category") instanceof CategoryFragment);
		assertFalse(activity.getSupportFragmentManager().findFragmentByTag("homepage").isVisible());

		activity.findViewById(R.id.ll_menu_news).performClick();
		assertTrue(shownFragment(activity, "shoppingcart") instanceof ShoppingCartFragment);

		activity.findViewById(R.id.ll_menu_mine).performClick();
		Fragment mine = shownFragment(activity, "mine");
		assertTrue(mine instanceof MineFragment);
		assertEquals(View.VISIBLE, mine.getView().findViewById(R.id.ll_ucenter_userstyle).getVisibility());
		// While logged out, the user-type area shows and the nickname stays hidden.
		assertEquals(View.GONE, mine.getView().findViewById(R.id.tv_ucenter_nickname).getVisibility());

		activity.findViewById(R.id.ll_menu_homepage).performClick();
		assertTrue(shownFragment(activity, "homepage").isVisible());
	}

	private static Fragment shownFragment(MainActivity activity, String tag) {
		// waitFor is called with an always-true condition first, so a tab switch queued by the
		// click can settle before the lookup.
		waitFor(() -> true);
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		// Fails with the tag in the message when the fragment is missing or hidden.
		assertTrue(tag + " shown", f != null && f.isVisible());
		return f;
	}
}
