/*
 * Robolectric tests for the favourites screen with its product and shop tabs. Favourites are added
 * straight to the backend store, and held gives the order the list should show them in, newest
 * first, for comparing with the rows. Ticking boxes and pressing cancel removes favourites on the
 * server and from the list together. A failed or refused request must leave the rows as they were
 * and end any pull, showing the tab's empty panel.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import com.bm.zhengpinmao.activity.MyCollectionActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.MyCollectionBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The favourites screen, its two tabs, paging and un-favouriting. */
public class CentreFavouritesTest extends CentreTestBase {

	@Test
	public void pagesProductsShowsShopsAndUnfavouritesSeveral() {
		logIn();
		// Two pages need more favourites than the seed has products: some products are held twice.
		for (int i = 0; i < 12; i++) favourite("product", i % 8 + 1);
		favourite("shop", 1);
		favourite("shop", 3);
		MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class,
				openFrom(true, R.id.tv_ucenter_my_collect)).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_collection_common);
		final ListView list = ptr.getRefreshableView();
		// The first page stops at 10 rows, and the pull-up brings the last 2.
		waitFor(() -> rows(list).size() == 10);

		activity.onPullUpToRefresh(ptr);
		waitFor(() -> rows(list).size() > 10);
		assertEquals(held("product"), ids(list));

		tick(list, 0);
		tick(list, 11);
		// Ticking the first and the last row removes the newest and oldest favourites (ids 111 and
		// 100 under held's ordering).
		List<Integer> gone = List.of(ids(list).get(0), ids(list).get(11));
		activity.findViewById(R.id.btn_collection_cancel).performClick();
		// Both the store and the list must drop to 10 rows.
		waitFor(() -> held("product").size() == 10 && rows(list).size() == 10);
		for (int id : gone) assertFalse(held("product").contains(id));
		assertEquals(held("product"), ids(list));

		activity.findViewById(R.id.rl_collection_2).performClick();
		waitFor(() -> true);
		List<String> shops = new ArrayList<String>();
		for (Object o : rows(list)) shops.add(((BusinessMan) o).name);
		// Newest first, the shop favourited last (shop 3) comes before shop 1.
		assertEquals(List.of("家电生活馆", "数码城旗舰店"), shops);
	}

	@Test
	public void refusesAnEmptyChoiceAndKeepsFavouritesWhenTheServerFails() {
		logIn();
		favourite("product", 1);
		MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_collection_common)).getRefreshableView();
		waitFor(() -> rows(list).size() == 1);
		activity.findViewById(R.id.btn_collection_cancel).performClick();
		waitFor(() -> true);
		// Cancel with nothing ticked is refused before any request.
		assertEquals("请至少选择一件产品", ShadowToast.getTextOfLatestToast());

		backend.fail("cancelStore");
		tick(list, 0);
		activity.findViewById(R.id.btn_collection_cancel).performClick();
		final String noNetwork = activity.getString(R.string.general_no_internet);
		waitFor(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(1, held("product").size());
		// The failed request leaves both the stored favourite and its row in place.
		assertEquals(1, rows(list).size());
	}

	private static void tick(ListView list, int i) {
		// The row view is a throwaway built without a recycled view, so the tick must be kept in
		// the row's data for cancel to see it.
		View row = list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
		((CheckBox) row.findViewById(R.id.cb_collection_product)).performClick();
	}

	private static void favourite(String kind, int target) {
		Store.Favourite f = new Store.Favourite();
		// 100 plus the current count gives each favourite a unique id that rises with insertion
		// order, which held relies on for newest first.
		f.id = 100 + backend.store().favourites.size();
		f.memberId = 1;
		f.kind = kind;
		f.targetId = target;
		backend.store().favourites.add(f);
	}

	/** The member's favourite ids of the kind, newest first, as the list shows them. */
	private static List<Integer> held(String kind) {
		List<Integer> l = new ArrayList<Integer>();
		// Prepending turns insertion order into newest first.
		for (Store.Favourite f : backend.store().favourites) if (f.kind.equals(kind)) l.add(0, f.id);
		return l;
	}

	private static List<Integer> ids(ListView list) {
		List<Integer> l = new ArrayList<Integer>();
		for (Object o : rows(list)) l.add(((MyCollectionBean) o).id);
		return l;
	}

	@Test
	public void pullDownEndsAndShowsTheEmptyTabWhenTheServerRefuses() {
		logIn();
		favourite("product", 1);
		favourite("shop", 1);
		MyCollectionActivity activity = Robolectric.buildActivity(MyCollectionActivity.class).setup().get();
		PullToRefreshListView ptr = (PullToRefreshListView) activity.findViewById(R.id.lv_collection_common);
		final ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list).size() == 1);
		backend.store().members.clear(); // the member's account is gone: the server refuses the lists
		// Each pair is a tab button and the empty panel that tab shows.
		for (int[] tab : new int[][] { { R.id.rl_collection_1, R.id.rl_collection_product_empty }, { R.id.rl_collection_2, R.id.rl_collection_shop_empty } }) {
			activity.findViewById(tab[0]).performClick();
			// Each tab starts with its one favourite before the refused reload.
			assertEquals(1, rows(list).size());
			// Clearing toasts stops the first tab's failure toast from satisfying the second tab's
			// wait.
			ShadowToast.reset();
			// Leaves the widget refreshing without scrolling, as a real pull does, so the check
			// below proves the pull is ended.
			ptr.setRefreshing(false); // pulled down
			activity.onPullDownToRefresh(ptr);
			waitFor(() -> "加载失败".equals(ShadowToast.getTextOfLatestToast()));
			assertFalse(ptr.isRefreshing());
			assertEquals(View.VISIBLE, activity.findViewById(tab[1]).getVisibility());
		}
	}
}
