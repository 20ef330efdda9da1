package com.bm.zhengpinmao;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bm.zhengpinmao.backend.Backend;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Base of the app's tests: one backend replacement per test JVM, its data reset before each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static Backend backend;

	@Before
	public void resetBackend() throws IOException {
		if (backend == null) {
			backend = Backend.start();
		} else {
			backend.reset();
		}
	}

	/** Runs the main looper until the condition holds (Volley delivers there), for at most ten seconds. */
	public static void waitFor(Callable<Boolean> done) {
		long end = System.currentTimeMillis() + 10000;
		try {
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
