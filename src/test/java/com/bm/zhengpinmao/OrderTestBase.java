/*
 * Shared setup and helpers for the order tests: each test starts logged in, puts items straight
 * into the backend's store, and drives screens that Robolectric builds. The helpers chain:
 * openSubmitFromCart goes from the cart to the submit screen, checkOutCart goes on to the cashier,
 * and pay picks a way in the cashier's dialog, each waiting on dialogs or started activities
 * before the next step. next builds whatever activity was started next, so callers must consume
 * started intents in the order the app made them.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.CheckOutActivity;
import com.bm.zhengpinmao.activity.MyOrderActivity;
import com.bm.zhengpinmao.activity.ShoppingCartActivity;
import com.bm.zhengpinmao.activity.SubmitOrderActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.PayDialog;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

/** Base of the cart and order tests: the seed member logged in, the cart filled through the backend's store. */
@Config(qualifiers = "w360dp-h1600dp")
public abstract class OrderTestBase extends AppTestBase {

	/**
	 * JUnit runs this before each subclass's own setup, which relies on member 1 being logged in.
	 */
	@Before
	public void loggedIn() {
		logIn();
	}

	/** Puts an item in member 1's cart. */
	static void putInCart(int id, int productId, int moduleId, int count) {
		// The row goes straight into the store with no server call, so it is in place before any
		// screen loads the cart.
		Store.CartItem c = new Store.CartItem();
		c.id = id;
		c.memberId = 1;
		c.productId = productId;
		c.moduleId = moduleId;
		c.count = count;
		backend.store().cart.add(c);
	}

	/** Calls the backend as the app does (POST /app/NAME.htm). */
	static void call(String name, String form) {
		try {
			// The form is written as the request body; setDoOutput makes the connection send it as
			// a POST.
			HttpURLConnection c = (HttpURLConnection) new URL(backend.rootUrl() + "/app/" + name + ".htm").openConnection();
			c.setDoOutput(true);
			c.getOutputStream().write(form.getBytes("UTF-8"));
			// Reading the response waits for the request to complete before returning; any I/O
			// failure is rethrown unchecked.
			c.getInputStream().readAllBytes();
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}

	static Store.Order order(String number) {
		for (Store.Order o : backend.store().orders) {
			if (o.orderNumber.equals(number)) {
				return o;
			}
		}
		// null when no stored order has that number.
		return null;
	}

	/** The row view that a list shows for an adapter position (its header rows counted in). */
	static View row(ListView list, int position) {
		// Only visible rows have child views, so the adapter position is shifted by the first
		// visible position, e.g. position 5 with 2 first visible is child 3; the wait holds until
		// that child is laid out.
		waitFor(() -> list.getChildCount() > position - list.getFirstVisiblePosition());
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/** The text view of that id outside the list (its rows may hold views of the same id). */
	static String besideList(View list, int id) {
		// Walks up from the list and searches each ancestor's other children for the id, skipping
		// the branch it came from so a row's view is never returned; the nearest match wins, and
		// null comes back if the root holds none.
		for (View v = list; v.getParent() instanceof ViewGroup; v = (View) v.getParent()) {
			ViewGroup parent = (ViewGroup) v.getParent();
			for (int i = 0; i < parent.getChildCount(); i++) {
				View found = parent.getChildAt(i) == v ? null : parent.getChildAt(i).findViewById(id);
				if (found != null) {
					return ((TextView) found).getText().toString();
				}
			}
		}
		return null;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** The next activity (in start order) that the given one started, built and shown. */
	static <T extends Activity> T next(Activity from, Class<T> type) {
		// Takes the oldest started intent not yet consumed, so each call moves one step along the
		// start order.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull("no activity started", intent);
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	/** Selects the whole cart and goes on to submit it, as the member does; the default address is loaded. */
	static SubmitOrderActivity openSubmitFromCart() {
		ShoppingCartActivity cart = Robolectric.buildActivity(ShoppingCartActivity.class).setup().get();
		final ListView items = ((PullToRefreshListView) cart.findViewById(R.id.lv_order)).getRefreshableView();
		// Wait until the cart shows at least one item beyond its header and footer rows, so that
		// select-all has something to select.
		waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() > items.getHeaderViewsCount() + items.getFooterViewsCount());
		cart.findViewById(R.id.tv_cart_selectall).performClick();
		cart.findViewById(R.id.btn_submit).performClick();
		SubmitOrderActivity submit = next(cart, SubmitOrderActivity.class);
		loaded();
		return submit;
	}

	/** Submits the whole cart; returns the cashier the app opens. */
	static CheckOutActivity checkOutCart() {
		SubmitOrderActivity submit = openSubmitFromCart();
		submit.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> shadowOf(submit).peekNextStartedActivity() != null);
		CheckOutActivity cashier = next(submit, CheckOutActivity.class);
		loaded(); // the server's totals
		return cashier;
	}

	/** Opens my orders on a tab as the mine tab does (1 all, 2 to pay, 3 to review), once loaded. */
	static MyOrderActivity openOrders(int tab) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyOrderActivity.class).putExtra("UserCheack", tab);
		MyOrderActivity screen = Robolectric.buildActivity(MyOrderActivity.class, intent).setup().get();
		loaded();
		return screen;
	}

	/** Waits for the screen's loading dialog to close. */
	static void loaded() {
		// Looks only at the latest dialog, so call it after the loading dialog has been shown and
		// before any other dialog appears.
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/** Chooses a way to pay (R.id.ll_zhifubao, ll_yinlian or ll_huodao) in the cashier's dialog. */
	static void pay(CheckOutActivity cashier, int way) {
		cashier.findViewById(R.id.btn_submit).performClick();
		// The pay dialog appears after the click, so wait until the latest dialog is that
		// PayDialog and showing before choosing.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof PayDialog && ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(way).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
		waitFor(() -> true);
	}

	/** Confirms the shown CommonDialog. */
	static void confirmDialog() {
		// Waits until the confirm dialog is the latest one before pressing its confirm button.
		waitFor(() -> ShadowDialog.getLatestDialog() instanceof CommonDialog);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		waitFor(() -> true);
	}
}
