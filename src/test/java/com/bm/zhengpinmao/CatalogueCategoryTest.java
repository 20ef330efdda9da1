/*
 * Tests the launcher's category tab against the store. One grid shows, in turn, the categories,
 * the brands and two shopping circles; a keyword narrows the grid, and tapping an entry opens
 * SearchResultActivity with that entry's products. The second test makes the first load fail,
 * leaving the grid empty, then fills it through the pull-down callback once the backend is reset.
 * It also checks the empty-keyword refusal and a keyword that matches nothing.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.SearchResultActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.fragment.CategoryFragment;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The category tab lists the replacement's categories, brands and circles and opens their search results. */
public class CatalogueCategoryTest extends CatalogueTestBase {

	@Test
	public void listsCategoriesBrandsAndCirclesAndOpensTheSearchResults() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = categoryTab(main);
		final GridView grid = ((PullToRefreshGridView) tab.findViewById(R.id.gv_category_1)).getRefreshableView();
		// The categories arrive asynchronously, so the test waits until the grid's adapter has at
		// least one entry.
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		List<String> held = new ArrayList<String>();
		for (Store.Category c : backend.store().categories) held.add(c.name);
		// Comparing against the store's list in order shows that the grid keeps the store's order
		// as well as its names.
		assertEquals(held, names(grid));

		tab.findViewById(R.id.rl_category_2).performClick();
		held.clear();
		for (Store.Brand b : backend.store().brands) held.add(b.brandName);
		assertEquals(held, names(grid));

		tab.findViewById(R.id.rl_category_3).performClick();
		// The circle view shows exactly these two names; the keyword below narrows it to one.
		assertEquals(List.of("武林商圈", "湖滨商圈"), names(grid));
		((EditText) tab.findViewById(R.id.et_search)).setText("湖滨");
		tab.findViewById(R.id.iv_home_search).performClick();
		assertEquals(List.of("湖滨商圈"), names(grid));
		tap(grid, 0);
		SearchResultActivity circle = open(SearchResultActivity.class, started(main, SearchResultActivity.class));
		// Tapping the filtered circle opens its search results, which hold products 3 and 4.
		assertEquals(List.of(3, 4), shownProducts(circle));

		tab.findViewById(R.id.rl_category_1).performClick();
		tap(grid, 0);
		Intent intent = started(main, SearchResultActivity.class);
		// The category tap passes category 1 under this extra key, and the results page takes its
		// title from that category.
		assertEquals(1, intent.getIntExtra("SERACH_CATEGORY_ID", 0));
		SearchResultActivity category = open(SearchResultActivity.class, intent);
		assertEquals("手机数码", ((TextView) category.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals(List.of(2, 6), shownProducts(category));
	}

	@Test
	public void recoversFromAServerFailureAndFiltersByName() {
		backend.fail("findFirstMes");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		View tab = categoryTab(main);
		final PullToRefreshGridView ptr = (PullToRefreshGridView) tab.findViewById(R.id.gv_category_1);
		// With findFirstMes failing, the loading dialog closes without an answer, and the grid
		// never gets an adapter.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertNull(ptr.getRefreshableView().getAdapter());

		backend.reset();
		((CategoryFragment) main.getSupportFragmentManager().findFragmentByTag("category")).onPullDownToRefresh(ptr);
		waitFor(() -> ptr.getRefreshableView().getAdapter() != null);
		// The reset store holds five categories.
		assertEquals(5, names(ptr.getRefreshableView()).size());

		tab.findViewById(R.id.iv_home_search).performClick();
		assertEquals("请输入关键字", toast());
		((EditText) tab.findViewById(R.id.et_search)).setText("汽车");
		tab.findViewById(R.id.iv_home_search).performClick();
		// "汽车" matches no name, so the grid shows an empty list rather than the full one.
		assertEquals(List.of(), names(ptr.getRefreshableView()));
	}

	private static View categoryTab(MainActivity main) {
		main.findViewById(R.id.ll_menu_products).performClick();
		// The fragment tagged "category" may exist before its view does, so the test waits for the
		// view.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("category").getView() != null);
		return main.getSupportFragmentManager().findFragmentByTag("category").getView();
	}

	private static List<String> names(GridView grid) {
		List<String> l = new ArrayList<String>();
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			// Each cell is built through the adapter's getView with no recycled view, so the names
			// can be read without laying out the grid.
			View cell = grid.getAdapter().getView(i, null, grid);
			l.add(((TextView) cell.findViewById(R.id.tv_category_name)).getText().toString());
		}
		return l;
	}

	/** Waits for the search results and gives their product ids. */
	static List<Integer> shownProducts(SearchResultActivity a) {
		final ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_my_product)).getRefreshableView();
		// The loading dialog closes once the search answer is handled, so the rows read after it
		// are the results.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		List<Integer> ids = new ArrayList<Integer>();
		for (Object o : rows(list)) ids.add(((Product) o).id);
		return ids;
	}
}
