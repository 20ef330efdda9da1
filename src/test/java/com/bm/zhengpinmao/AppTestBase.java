/*
 * Sets up all the app's Robolectric tests. The backend replacement is started once and kept in a
 * static field; later tests only reset its data. The static preferences instance in
 * SharedPreferencesHelper is cleared by reflection so each test reads its own preferences. The
 * helpers save member 1 as logged in, check which activity a screen started, read list items
 * without their header and footer, and pump the main looper until a condition holds.
 */
package com.bm.zhengpinmao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.bm.zhengpinmao.backend.Backend;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/** Base of the app's tests: one backend replacement per test JVM, its data reset before each test, nobody logged in. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static Backend backend;

	@Before
	public void resetBackend() throws Exception {
		// The static field survives from test to test in the same JVM, so only the first test
		// starts a backend and later ones reset it.
		if (backend == null) {
			backend = Backend.start();
		} else {
			backend.reset();
		}
		// SharedPreferencesHelper keeps the first test's preferences in a static field: let it open this test's.
		Field spf = SharedPreferencesHelper.class.getDeclaredField("spf");
		spf.setAccessible(true);
		// The field is static, so null is passed as the target; the next getInstance call then
		// builds preferences for this test's application.
		spf.set(null, null);
	}

	public static SharedPreferencesHelper prefs() {
		return SharedPreferencesHelper.getInstance(RuntimeEnvironment.getApplication());
	}

	/** Seed member 1, kept the way UserLoginActivity keeps a member after logging in. */
	public static void logIn() {
		prefs().setUserID("1");
		prefs().setUserPhone("13800000001");
		prefs().setUserNickName("小明");
		// The icon comes from the first member in the store, so member 1 is expected at index 0.
		prefs().setUserIcon(backend.store().members.get(0).icon);
	}

	/** The activity the screen started last, which must be of class c. */
	public static Intent started(Activity from, Class<?> c) {
		// getNextStartedActivity takes the intent off the queue, so asking twice for one launch
		// fails the second time.
		Intent i = shadowOf(from).getNextStartedActivity();
		if (i == null || !i.getComponent().getClassName().equals(c.getName())) {
			throw new AssertionError("expected " + c.getSimpleName() + " to be started, got " + i);
		}
		return i;
	}

	/** The list's items, without the pull-to-refresh header and footer. */
	public static List<Object> rows(ListView list) {
		List<Object> l = new ArrayList<Object>();
		if (list.getAdapter() == null) return l;
		// Skips header and footer by position: with one header, one footer and an adapter count of
		// 7, the indices 1 to 5 give five items.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			l.add(list.getAdapter().getItem(i));
		}
		return l;
	}

	/** Runs the main looper until the condition holds (Volley delivers there), for at most ten seconds. */
	public static void waitFor(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		try {
			// Idling first lets the condition see work that was already posted; each round then
			// sleeps 10 ms of real time so Volley's threads can progress, and then advances the
			// looper 10 ms to deliver their results.
			shadowOf(Looper.getMainLooper()).idle();
			while (!done.call()) {
				if (System.currentTimeMillis() > end) {
					throw new AssertionError("timed out waiting");
				}
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
