/*
 * Prepares account tests on top of AppTestBase. Before each test it stores a city, clears the test
 * platform users and the last share, and hooks a Volley listener that counts finished requests by
 * call name. clickAndWait reads those counts to know when the app has been handed the answer of a
 * given call, so assertions run only after its effects. The remaining helpers type, click, read
 * the latest dialog, open the mine tab and launch the launcher.
 */
package com.bm.zhengpinmao;


import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.backend.Store;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Base of the account tests: a city kept, no signed-in platform, and small UI helpers. */
public abstract class AccountTestBase extends AppTestBase {

	@Before
	public void freshState() throws Exception {
		HomeTabTest.setCity("杭州", "330100"); // kept as the picker keeps it, so the app opens on its tabs
		Platform.clearTestUsers();
		OnekeyShare.clearLastShare();
		// The counts are static, so they are cleared here to keep one test's calls from satisfying
		// another test's waits.
		answered.clear();
		App.getInstance().getRequestQueue().addRequestFinishedListener(new RequestQueue.RequestFinishedListener<Object>() {
			@Override
			public void onRequestFinished(Request<Object> request) {
				String url = request.getUrl();
				// Derives the call name from the URL: for a URL ending in "/login.htm?x=1", the
				// part after the last slash is "login.htm?x=1", and removing ".htm" and everything
				// after it leaves "login", whose count merge then raises by one.
				answered.merge(url.substring(url.lastIndexOf('/') + 1).replaceFirst("\\.htm.*", ""), 1, Integer::sum);
			}
		});
	}

	/** Calls (by name, e.g. "login") whose answer or failure the app has been handed, counted. */
	private static final Map<String, Integer> answered = new ConcurrentHashMap<String, Integer>();

	/** Clicks the view and waits until the app has been handed the answer of the call that it makes. */
	protected static void clickAndWait(Activity a, int id, String call) {
		// The count is read before clicking, so earlier answers to a call of the same name cannot
		// end the wait; if the click makes no such call, waitFor times out after ten seconds.
		final int before = answered.getOrDefault(call, 0);
		click(a, id);
		waitFor(() -> answered.getOrDefault(call, 0) > before);
	}

	/**
	 * A linear search by phone that returns null when no member matches; the tests rely on that
	 * null to show that no member was created.
	 */
	protected static Store.Member member(String phone) {
		for (Store.Member m : backend.store().members) {
			if (phone.equals(m.phone)) return m;
		}
		return null;
	}

	protected static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	protected static void click(Activity a, int id) {
		a.findViewById(id).performClick();
	}

	/** The message of the last dialog shown (views.CommonDialog). */
	protected static String dialogText() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.tv_msg)).getText().toString();
	}

	protected static void waitForToast(final String text) {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** The launcher with its mine tab shown; returns the tab's view. */
	protected static View mineTab(MainActivity main) {
		main.findViewById(R.id.ll_menu_mine).performClick();
		// The fragment transaction and view creation run on the main looper after the click, so
		// the test waits until the fragment tagged "mine" exists and has a view.
		waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("mine") != null
				&& main.getSupportFragmentManager().findFragmentByTag("mine").getView() != null);
		return main.getSupportFragmentManager().findFragmentByTag("mine").getView();
	}

	/**
	 * A null intent launches the activity the default way, as the launcher would be opened.
	 */
	protected static MainActivity launch(Intent intent) {
		return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
	}
}
