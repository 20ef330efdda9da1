/*
 * Reviews the items of an order that the backend holds as paid, through the evaluation screen
 * opened from the to-review tab of my orders, then checks the comments the backend stores and the
 * product page shows. makePaidOrder submits a two-item order and marks it paid before each test,
 * and openReview opens the newest order to review. The tests change payStatus on the backend's
 * order to make the server accept or refuse the review.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.bm.zhengpinmao.activity.MyOrderActivity;
import com.bm.zhengpinmao.activity.ProductDetailActivity;
import com.bm.zhengpinmao.activity.ProductEvaluationActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.Comment;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** Reviewing the items of a received order; the product's comments then show them. */
public class OrderReviewTest extends OrderTestBase {

	private Store.Order paid;
	private ProductEvaluationActivity review;

	@Before
	public void makePaidOrder() {
		call("submitOrder", "memberId=1&ids=1,2&module=1,3&count=1,1&couponId=-1,-1&receiveId=1");
		paid = backend.store().orders.get(1);
		paid.payStatus = 2; // paid
	}

	/** Opens the review of the newest order to review, from my orders. */
	private void openReview() {
		MyOrderActivity orders = openOrders(3);
		ListView list = ((PullToRefreshListView) orders.findViewById(R.id.noscrolllist)).getRefreshableView();
		// The first row after the headers is the newest order to review, the one makePaidOrder
		// submitted.
		row(list, list.getHeaderViewsCount()).findViewById(R.id.listitem_evaluate).performClick();
		review = next(orders, ProductEvaluationActivity.class);
	}

	@Test
	public void reviewsEachItemAndProductShowsIt() {
		openReview();
		ListView items = (ListView) review.findViewById(R.id.product_evaluation_list);
		assertEquals("小米 移动电源", text(row(items, 1), R.id.product_name));
		((EditText) row(items, 0).findViewById(R.id.evaluation_edittext)).setText("拍照清晰，很满意");
		paid.payStatus = 3; // reviewed meanwhile elsewhere: the server refuses
		review.findViewById(R.id.evaluation_btn).performClick();
		waitFor(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast()));
		// After a refusal the loading dialog is closed and the screen stays open, so the member
		// can send again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(review.isFinishing());
		paid.payStatus = 2;
		review.findViewById(R.id.evaluation_btn).performClick();
		waitFor(() -> review.isFinishing());
		assertEquals("评价成功", ShadowToast.getTextOfLatestToast());
		assertEquals(3, paid.payStatus);
		// The seed data holds three comments, so the two new ones sit at 3 and 4, one per item in
		// item order.
		List<Store.Comment> made = backend.store().comments.subList(3, 5);
		assertEquals(1, made.get(0).parentid);
		assertEquals("拍照清晰，很满意", made.get(0).content);
		assertEquals(2, made.get(1).parentid);
		assertEquals("默认好评~", made.get(1).content); // the box left empty
		assertEquals(paid.orderNumber, made.get(1).orderNumber);

		Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class).putExtra("PRODUCT", 1);
		ProductDetailActivity product = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
		ListView comments = (ListView) product.findViewById(R.id.lv_two_comments);
		waitFor(() -> comments.getAdapter() != null && comments.getAdapter().getCount() > 0);
		// Product 1 lists the new comment first.
		assertEquals("拍照清晰，很满意", ((Comment) comments.getAdapter().getItem(0)).content);
		assertEquals("产品评价 ( 3条 )", text(product, R.id.tv_comment_count));
	}

	@Test
	public void keepsOrderToReviewOnServerFailure() {
		// With the server failing, nothing changes: the order stays at state 2, no comment is
		// stored, and the to-review tab still lists the order.
		backend.fail("addCommentFeedBack");
		openReview();
		review.findViewById(R.id.evaluation_btn).performClick();
		waitFor(() -> "评价失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(review.isFinishing());
		assertEquals(2, paid.payStatus);
		assertEquals(3, backend.store().comments.size());
		assertTrue(openOrders(3).findViewById(R.id.noscrolllist).isShown());
	}

	/**
	 * The short screen makes six item rows taller than the list, so rows scroll out and their
	 * views are reused; each item must still send the text typed for it.
	 */
	@Test
	@Config(qualifiers = "w360dp-h480dp")
	public void sendsEachItemsOwnReviewWhenRowsScroll() {
		call("submitOrder", "memberId=1&ids=5,6,5,6,5,6&module=7,8,7,8,7,8&count=1,1,1,1,1,1&couponId=-1,-1,-1,-1,-1,-1&receiveId=1");
		Store.Order six = backend.store().orders.get(2);
		six.payStatus = 2;
		openReview();
		ListView items = (ListView) review.findViewById(R.id.product_evaluation_list);
		((EditText) row(items, 0).findViewById(R.id.evaluation_edittext)).setText("第一件");
		// Selects one row at a time so the list scrolls past the first row before the last one is
		// filled in.
		for (int i = 1; i <= 5; i++) { // down to the last item, row by row
			items.setSelection(i);
			waitFor(() -> true);
		}
		waitFor(() -> items.getLastVisiblePosition() >= 5 && items.getFirstVisiblePosition() > 0);
		((EditText) row(items, 5).findViewById(R.id.evaluation_edittext)).setText("第六件");
		review.findViewById(R.id.evaluation_btn).performClick();
		waitFor(() -> review.isFinishing());
		List<String> sent = new ArrayList<String>();
		for (Store.Comment c : backend.store().comments.subList(3, 9)) sent.add(c.content);
		// Only the first and last items were typed in; the four between get the default text.
		assertEquals(List.of("第一件", "默认好评~", "默认好评~", "默认好评~", "默认好评~", "第六件"), sent);
	}
}
