/*
 * Runs the app's home screen end to end under Robolectric against the in-process Backend and saves
 * what it draws as a PNG. main runs the single test method Session.run through JUnitCore, prints
 * each failure's trace and exits 0 or 1. run starts the backend, launches MainActivity once to get
 * the city picker it opens, picks the first hot city, launches MainActivity again from the
 * picker's intent, and waits for the promotion list to fill. It then prints the promotions, draws
 * the window into a 720x1280 bitmap, writes it to the "out" path and stops the backend.
 */
package com.bm.zhengpinmao;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.SelectCityActivity;
import com.bm.zhengpinmao.backend.Backend;
import com.bm.zhengpinmao.bean.RecommendAd;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.OutputStream;

/** The start: launches MainActivity under Robolectric against the backend replacement, picks a city on the first launch's picker, prints the home tab, writes a PNG. */
public class Start {

	public static void main(String[] args) {
		// JUnitCore creates Session itself, so the output path reaches the test through this
		// system property; with no argument it is target/screen.png.
		System.setProperty("out", args.length > 0 ? args[0] : "target/screen.png");
		Result r = new JUnitCore().run(Request.method(Session.class, "run"));
		for (Failure f : r.getFailures()) {
			System.err.println(f.getTrace());
		}
		System.exit(r.wasSuccessful() ? 0 : 1);
	}

	/**
	 * NATIVE graphics mode makes drawing produce real pixels in the Bitmap, which the saved PNG
	 * depends on.
	 */
	@RunWith(RobolectricTestRunner.class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	@Config(qualifiers = "w360dp-h640dp-xhdpi")
	public static class Session {
		@Test
		public void run() throws Exception {
			// Must come before any activity is built, because start binds a free port and sets
			// zhengpinmao.root_url to it.
			Backend backend = Backend.start();
			System.out.println("backend: " + backend.rootUrl());
			// A first launch keeps no city: the app opens the city picker, where the first hot city is chosen.
			MainActivity first = Robolectric.buildActivity(MainActivity.class).setup().get();
			// getNextStartedActivity returns the intent MainActivity fired, so the picker runs
			// with exactly what the app asked for.
			Activity picker = Robolectric.buildActivity(SelectCityActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
			final GridView hot = (GridView) picker.findViewById(R.id.gv_hot_cities);
			// Item 0 is clicked only once the grid has an adapter holding the hot cities.
			AppTestBase.waitFor(() -> hot.getAdapter() != null);
			hot.performItemClick(null, 0, 0);
			System.out.println("city: " + AppTestBase.prefs().getLocation());
			// The second MainActivity starts from the intent the picker fired after the city was
			// chosen.
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
			final ListView list = ((PullToRefreshListView) activity.findViewById(R.id.lv_sale)).getRefreshableView();
			// The adapter's count includes header and footer views, so with one header and one
			// footer the count must exceed 2 before a real promotion row exists.
			AppTestBase.waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
			ListAdapter adapter = list.getAdapter();
			System.out.println("home tab promotions:");
			// Skips the header positions at the start and stops before the footer positions at the
			// end.
			for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
				RecommendAd ad = (RecommendAd) adapter.getItem(i);
				System.out.println("  #" + ad.id + " product " + ad.productid + " shop " + ad.bussid + " " + ad.imgsrc);
			}
			// Waits about two seconds, giving the images served under the backend's img/ path time
			// to load before drawing.
			final long imagesLoaded = System.currentTimeMillis() + 2000;
			AppTestBase.waitFor(() -> System.currentTimeMillis() > imagesLoaded);
			View root = activity.getWindow().getDecorView();
			// 720x1280 pixels is the configured w360dp-h640dp screen at xhdpi, which has twice the
			// density: 360 × 2 = 720 and 640 × 2 = 1280.
			root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
					View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, 720, 1280);
			Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			try (OutputStream out = new FileOutputStream(System.getProperty("out"))) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + System.getProperty("out"));
			backend.stop();
		}
	}
}
