/*
 * Exercises the product page and the pages it opens, against the backend's store. A product is
 * opened by id, and the test waits until its name is shown. Then the tests tap specs, counts and
 * buttons, and check both the store (cart, favourites) and the intents started (image viewer,
 * cart, order, comments, web detail, login). Other tests cover the shops list with its map,
 * sorting and paging, and the logged-out path through login and back. They also cover refusals for
 * a missing spec or stock, failed comments or product loads, and a race in which the buttons are
 * enabled before the specs arrive. The private helpers read text, dialogs, popups, sellers, and
 * the spec grid.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.MapView;
import com.bm.zhengpinmao.activity.CommentsActivity;
import com.bm.zhengpinmao.activity.ProductDetailActivity;
import com.bm.zhengpinmao.activity.ProductShopsListActivity;
import com.bm.zhengpinmao.activity.SearchResultActivity;
import com.bm.zhengpinmao.activity.ShoppingCartActivity;
import com.bm.zhengpinmao.activity.SubmitOrderActivity;
import com.bm.zhengpinmao.activity.UserLoginActivity;
import com.bm.zhengpinmao.activity.ViewProductImageActivity;
import com.bm.zhengpinmao.activity.WebDetailActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.Order;
import com.bm.zhengpinmao.bean.ProductBusiness;
import com.bm.zhengpinmao.views.ProductImagesView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import cn.sharesdk.onekeyshare.OnekeyShare;

/** The product page, its images, spec and count, cart, buy now, favourite, share, comments, details and other sellers. */
public class CatalogueProductTest extends CatalogueTestBase {

	@Test
	public void showsTheProductAddsItToTheCartFavouritesAndSharesIt() {
		logIn();
		ProductDetailActivity p = product(1);
		// Before any spec is chosen, the price shown is the product's base price, written with the
		// "￥ " prefix.
		assertEquals("￥ 2888.0", text(p, R.id.tv_product_price));
		assertEquals("产品评价 ( 2条 )", text(p, R.id.tv_comment_count));
		ViewPager images = (ViewPager) p.findViewById(R.id.vp_ads);
		waitFor(() -> images.getChildCount() > 0);
		// Three children are asserted, as the assertion message says; the click below targets the
		// child tagged 1 rather than a position in the pager.
		assertEquals("the first picture stands on the opening page", 3, images.getChildCount());
		// Clicking the child tagged 1 should open the viewer at position 1 with the store's full
		// image list, which the next lines check.
		for (int i = 0; i < images.getChildCount(); i++) if (images.getChildAt(i).getTag().equals(1)) images.getChildAt(i).performClick();
		Intent shown = started(p, ViewProductImageActivity.class);
		assertEquals(backend.store().products.get(0).imgs, shown.getSerializableExtra("IMAGES"));
		assertEquals(1, shown.getIntExtra("POSITION", 0));
		// The viewer draws one dot for each of the three images.
		assertEquals(3, ((LinearLayout) open(ViewProductImageActivity.class, shown).findViewById(R.id.ll_dots)).getChildCount());

		// Choosing the spec at position 1 replaces the price and stock with that spec's values,
		// 3488.0 and 20.
		spec(p, 1);
		assertEquals("￥ 3488.0", text(p, R.id.tv_product_price));
		assertEquals("库存 : 20", text(p, R.id.tv_inventory));
		p.findViewById(R.id.iv_plus).performClick();
		p.findViewById(R.id.tv_add_to_card).performClick();
		waitFor(() -> dialogText().equals("添加购物车成功！\n查看购物车？"));
		Store.CartItem item = backend.store().cart.get(0);
		// The plus button raised the count from 1 to 2, so the cart item records member 1, product
		// 1, module 2 (the spec at position 1) and count 2.
		assertEquals(List.of(1, 1, 2, 2), List.of(item.memberId, item.productId, item.moduleId, item.count));
		// Confirming the success dialog opens the cart; cancelling it would leave the page as it
		// is, as a later test shows.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		started(p, ShoppingCartActivity.class);

		p.findViewById(R.id.tv_favorite).performClick();
		// The label changes only once the favourite call is answered, so it is awaited; the store
		// then holds one favourite linking member 1 to product 1.
		waitFor(() -> text(p, R.id.tv_favorite).equals("已收藏"));
		assertEquals(1, backend.store().favourites.size());
		assertEquals(List.of(1, 1), List.of(backend.store().favourites.get(0).memberId, backend.store().favourites.get(0).targetId));

		// Cleared again so that the assertion below sees only this share.
		OnekeyShare.clearLastShare();
		p.findViewById(R.id.product_detail_more).performClick();
		popup().findViewById(R.id.tv_share).performClick();
		// popup() returns the latest popup window, so this second call reads the share popup that
		// tv_share opened, not the menu.
		popup().findViewById(R.id.share_qq).performClick();
		assertEquals("QQ", OnekeyShare.getLastShare().get("platform"));
	}

	@Test
	public void buysNowAndReadsItsCommentsAndDetails() {
		// Adds 23 comments to product 1, with ids 100 to 122; together with product 1's two stored
		// comments that makes 25, enough for a full first page of 20 and a second page of 5.
		for (int i = 0; i < 23; i++) {
			Store.Comment c = new Store.Comment();
			c.id = 100 + i;
			c.parentid = 1;
			c.content = "评价" + i;
			backend.store().comments.add(c);
		}
		logIn();
		ProductDetailActivity p = product(1);
		spec(p, 0);
		p.findViewById(R.id.tv_buy_now).performClick();
		Intent buy = started(p, SubmitOrderActivity.class);
		Order order = (Order) buy.getSerializableExtra("ORDER");
		// The spec at position 0 is module 1, and buying now without the plus button passes count
		// 1; the seller id goes as the "busid" extra.
		assertEquals(List.of(1, 1, 1), List.of(order.orderList.get(0).product.id, order.orderList.get(0).modules.moduleId, order.orderList.get(0).count));
		assertEquals("1", buy.getStringExtra("busid"));

		p.findViewById(R.id.tv_comment_count).performClick();
		CommentsActivity comments = open(CommentsActivity.class, started(p, CommentsActivity.class));
		PullToRefreshListView ptr = (PullToRefreshListView) comments.findViewById(R.id.lv_comments);
		// The first page of comments holds 20 rows.
		waitFor(() -> rows(ptr.getRefreshableView()).size() == 20);
		backend.refuse("getCommentFeedBacksByProductId"); // a refused page ends the pull and is asked for again
		HomeTabTest.pullUp(ptr, comments);
		// The pull made through HomeTabTest.pullUp meets the refusal, so calling onPullUpToRefresh
		// again asks for the same page, which brings the remaining five: 20 + 5 = 25.
		comments.onPullUpToRefresh(ptr);
		waitFor(() -> rows(ptr.getRefreshableView()).size() == 25);
		comments.onPullUpToRefresh(ptr);
		// With all 25 shown, a further pull is answered at once with the end-of-list toast.
		assertEquals("已经到底了!", toast());

		p.findViewById(R.id.tv_web_detail).performClick();
		WebDetailActivity web = open(WebDetailActivity.class, started(p, WebDetailActivity.class));
		// The web page loads the product's description as data with a base URL, rather than by
		// address.
		assertEquals(backend.store().products.get(0).description,
				shadowOf((WebView) web.findViewById(R.id.wv_detail)).getLastLoadDataWithBaseURL().data);
		GridView others = (GridView) web.findViewById(R.id.gv_other);
		// The other-products grid holds one product, and tapping it opens the page for product 2.
		assertEquals(1, others.getAdapter().getCount());
		tap(others, 0);
		assertEquals(2, started(web, ProductDetailActivity.class).getIntExtra("PRODUCT", 0));
	}

	@Test
	public void listsTheOtherShopsSellingItOnAListAndAMapSortedAndPaged() {
		addProducts(1, "华为 P8 手机", 11, true);
		Intent home = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class);
		home.putExtra("SERACH_KEY", "华为");
		home.putExtra("SERACH_TYPE", 0);
		SearchResultActivity search = open(SearchResultActivity.class, home);
		// Waits for the search results before tapping; row 1 then opens the shops list for the
		// product added above.
		CatalogueCategoryTest.shownProducts(search);
		tap(((PullToRefreshListView) search.findViewById(R.id.lv_my_product)).getRefreshableView(), 1);
		ProductShopsListActivity a = open(ProductShopsListActivity.class, started(search, ProductShopsListActivity.class));
		assertEquals("华为 P8 手机", text(a, R.id.tv_productlist_pname));
		AMap map = ((MapView) a.findViewById(R.id.map)).getMap();
		// The first page holds 10 sellers.
		assertEquals(10, sellers(a).size());
		PullToRefreshListView ptr = (PullToRefreshListView) a.findViewById(R.id.lv_shops_detail);
		a.onPullUpToRefresh(ptr);
		List<Integer> all = sellers(a);
		// After one pull-up there are 13 sellers; the entries at positions 11 and 12 are ids 6 and
		// 1, and the map carries a marker for every seller, with marker 11 titled after its shop.
		assertEquals(List.of(6, 1), all.subList(11, 13));
		assertEquals(13, map.getMapScreenMarkers().size());
		assertEquals("家电生活馆", map.getMapScreenMarkers().get(11).getTitle());
		a.onPullUpToRefresh(ptr);
		// A second pull-up finds no further page and reports it in a toast.
		assertEquals("已到最后一页，再无数据", toast());

		a.findViewById(R.id.ll_shops_right).performClick();
		// The right-hand tab shows the map.
		assertEquals(View.VISIBLE, a.findViewById(R.id.map).getVisibility());
		sortBy(a, 2);
		// Sorting by option 2 puts ids 1 and 6 first; the map then has 10 markers, one for each
		// seller on the reloaded first page.
		assertEquals(List.of(1, 6), sellers(a).subList(0, 2));
		assertEquals(10, map.getMapScreenMarkers().size());
		tap(ptr.getRefreshableView(), 1);
		assertEquals(1, started(a, ProductDetailActivity.class).getIntExtra("PRODUCT", 0));
	}

	@Test
	public void loggedOutTheMemberActionsLeadToLogIn() {
		ProductDetailActivity p = product(1);
		spec(p, 0);
		Intent toLogIn = null;
		for (int id : new int[] { R.id.tv_buy_now, R.id.tv_add_to_card, R.id.tv_favorite }) {
			p.findViewById(id).performClick();
			toLogIn = started(p, UserLoginActivity.class);
			// Each member action, tried while logged out, starts the login page with
			// IS_FROM_PRODUCT set to true, and no call is made.
			assertTrue(toLogIn.getBooleanExtra("IS_FROM_PRODUCT", false));
		}
		// A condition that is already true still idles the looper once, so anything the clicks
		// posted has run before the store is checked.
		waitFor(() -> true);
		assertTrue(backend.store().cart.isEmpty() && backend.store().favourites.isEmpty());

		// logging in there hands the product page RESULT_OK, so that it reloads for the member
		UserLoginActivity login = open(UserLoginActivity.class, toLogIn);
		((EditText) login.findViewById(R.id.edt_login_username)).setText("13800000001");
		((EditText) login.findViewById(R.id.edt_login_password)).setText("abc12345");
		login.findViewById(R.id.btn_login).performClick();
		// The login page finishes after the login answer is handled, and it leaves RESULT_OK as
		// its result.
		waitFor(login::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
		ProductImagesView images = (ProductImagesView) p.findViewById(R.id.piv_title_image);
		// The current image list is kept so that the wait below can compare by reference: the
		// reload after RESULT_OK installs a new list even when the contents are equal.
		List<String> before = images.getData();
		shadowOf(p).receiveResult(toLogIn, Activity.RESULT_OK, null);
		waitFor(() -> images.getData() != before);
		// After the reload there is one dot for each image in the list.
		assertEquals(before.size(), ((LinearLayout) p.findViewById(R.id.ll_dots)).getChildCount());
	}

	@Test
	public void refusesWithoutASpecOrStockAndTheNoticeOnlyCloses() {
		logIn();
		ProductDetailActivity p = product(3);
		p.findViewById(R.id.tv_add_to_card).performClick();
		// Product 3 with no spec chosen is refused in a dialog before any call is made.
		assertEquals("请选择产品规格", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		spec(p, 0);
		p.findViewById(R.id.tv_add_to_card).performClick();
		waitFor(() -> dialogText().startsWith("添加购物车成功"));
		// Cancelling the success dialog closes it without opening the cart.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_cancel).performClick();

		spec(p, 1);
		p.findViewById(R.id.tv_add_to_card).performClick();
		// The spec at position 1 has no stock, so adding it is refused locally.
		assertEquals("库存不足", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Confirming the out-of-stock notice only closes it: nothing is started, and the cart
		// still holds the single item added above.
		assertNull(shadowOf(p).getNextStartedActivity());
		assertEquals(1, backend.store().cart.size());
	}

	@Test
	public void showsTheProductWhenItsCommentsFail() {
		backend.fail("getCommentFeedBacksByProductId");
		logIn();
		ProductDetailActivity p = product(2);
		// With the comments call failing, the count reads 0; tapping it gives the no-comments
		// toast, and buying still works because the spec was loaded.
		assertEquals("产品评价 ( 0条 )", text(p, R.id.tv_comment_count));
		p.findViewById(R.id.tv_comment_count).performClick();
		assertEquals("该产品暂无评价", toast());
		spec(p, 0);
		p.findViewById(R.id.tv_buy_now).performClick();
		started(p, SubmitOrderActivity.class);
		backend.reset();
		backend.refuse("getCommentFeedBacksByProductId"); // a refused comments page shows the product too
		// A freshly opened page, with the comments call refused rather than failed, shows the
		// product with a count of 0 too.
		assertEquals("产品评价 ( 0条 )", text(product(2), R.id.tv_comment_count));
	}

	@Test
	public void twoPicturesOpenOnTheFirstWithOneDotLit() {
		ProductDetailActivity p = product(3);
		ViewPager images = (ViewPager) p.findViewById(R.id.vp_ads);
		// Product 3 has two pictures, and the pager opens on the first.
		assertEquals(2, images.getAdapter().getCount());
		assertEquals(0, images.getCurrentItem());
		LinearLayout dots = (LinearLayout) p.findViewById(R.id.ll_dots);
		// The drawables' constant states are compared because each background is its own instance;
		// sharing the focused drawable's state marks a dot as lit.
		Object lit = p.getResources().getDrawable(R.drawable.dot_focused).getConstantState();
		assertEquals(lit, dots.getChildAt(0).getBackground().getConstantState());
		assertTrue(lit != dots.getChildAt(1).getBackground().getConstantState());
	}

	@Test
	public void aProductThatFailsToLoadLeavesItsLabelsQuiet() {
		backend.fail("findProductDetail");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		intent.putExtra("PRODUCT", 1);
		ProductDetailActivity p = open(ProductDetailActivity.class, intent);
		// With the product load failing, the test waits for the loading dialog to close; after
		// that neither label acts, apart from the no-comments toast.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		p.findViewById(R.id.tv_comment_count).performClick();
		assertEquals("该产品暂无评价", toast());
		p.findViewById(R.id.tv_web_detail).performClick();
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	@Test
	public void buyingBeforeTheSpecsArriveAsksForASpec() throws InterruptedException {
		logIn();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		intent.putExtra("PRODUCT", 1);
		// The buttons come on with the product; the specs come with its comments, a call that the
		// product's answer starts. The backend answers only while the test does not hold it, so
		// that call waits until the page has been looked at and the product is in.
		ProductDetailActivity p;
		// Opening the page while holding the backend keeps it from answering until the page has
		// been built.
		synchronized (backend) {
			p = open(ProductDetailActivity.class, intent);
		}
		// Polls for up to 500 rounds of 20 ms. During each sleep the backend is free to answer;
		// then, while holding it, the test idles the looper once to deliver what has arrived. The
		// loop stops as soon as the buy button is enabled, before the looper runs again.
		for (int i = 0; i < 500 && !p.findViewById(R.id.tv_buy_now).isEnabled(); i++) {
			Thread.sleep(20);
			synchronized (backend) {
				waitFor(() -> true);
			}
		}
		assertTrue(p.findViewById(R.id.tv_buy_now).isEnabled());
		// The spec grid has no adapter yet, so both buttons must fall back to asking for a spec.
		assertNull(((GridView) p.findViewById(R.id.gv_module)).getAdapter());
		p.findViewById(R.id.tv_buy_now).performClick();
		assertEquals("请选择产品规格", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		p.findViewById(R.id.tv_add_to_card).performClick();
		assertEquals("请选择产品规格", dialogText());
		// Neither refused press started any activity.
		assertNull(shadowOf(p).getNextStartedActivity());
	}

	/** The product page as the lists open it, once the product is shown. */
	private static ProductDetailActivity product(int id) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class);
		intent.putExtra("PRODUCT", id);
		ProductDetailActivity p = open(ProductDetailActivity.class, intent);
		// A non-empty name shows that the product answer has been delivered, so callers can read
		// the page at once.
		waitFor(() -> text(p, R.id.tv_product_name).length() > 0);
		return p;
	}

	/** Taps a spec of the product page. */
	private static void spec(ProductDetailActivity p, int position) {
		GridView modules = (GridView) p.findViewById(R.id.gv_module);
		// The click goes to the name view inside a cell that getView built afresh, where the
		// page's spec selection is triggered.
		modules.getAdapter().getView(position, null, modules).findViewById(R.id.tv_module_name).performClick();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
	}

	private static View popup() {
		// Reads the application's most recent popup window, so it returns whichever popup the last
		// click opened.
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	private static List<Integer> sellers(ProductShopsListActivity a) {
		ListView list = ((PullToRefreshListView) a.findViewById(R.id.lv_shops_detail)).getRefreshableView();
		// Waits for the loading dialog to close, then reads each row as a ProductBusiness and
		// returns its id, skipping header and footer.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		List<Integer> ids = new ArrayList<Integer>();
		for (Object o : rows(list)) ids.add(((ProductBusiness) o).id);
		return ids;
	}
}
