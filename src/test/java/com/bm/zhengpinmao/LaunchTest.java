package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.backend.Store;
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

/** Job 1: the launch, the home tab filled from the backend, and the four tabs. */
public class LaunchTest extends AppTestBase {

	@Test
	public void opensOnHomeTabAndSwitchesTabs() {
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_sale)).getRefreshableView();
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());

		List<Integer> shown = new ArrayList<Integer>();
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			shown.add(((RecommendAd) list.getAdapter().getItem(i)).id);
		}
		List<Integer> held = new ArrayList<Integer>();
		for (Store.Ad ad : backend.store().promotions) {
			held.add(ad.id);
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
		assertEquals(View.GONE, mine.getView().findViewById(R.id.tv_ucenter_nickname).getVisibility());

		activity.findViewById(R.id.ll_menu_homepage).performClick();
		assertTrue(shownFragment(activity, "homepage").isVisible());
	}

	private static Fragment shownFragment(MainActivity activity, String tag) {
		waitFor(() -> true);
		Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
		assertTrue(tag + " shown", f != null && f.isVisible());
		return f;
	}
}
