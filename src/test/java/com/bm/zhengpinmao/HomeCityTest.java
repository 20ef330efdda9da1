/*
 * Drives the city picker from a home tab opened on Hangzhou. Set-up stores that city, clears any
 * location fix and waits until promotions 1 to 4 show. Each test then opens SelectCityActivity
 * through the location bar's click and builds it from the captured intent. A choice is checked in
 * three places: the shared preferences read by stored(), the picker's result intent, and the home
 * tab once that result is fed back with receiveResult. Location fixes come from system properties
 * set by locate(), so a test must call locate before openPicker for the picker to see that fix.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.SelectCityActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.City;
import com.bm.zhengpinmao.fragment.HomePageFragment;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.views.CustomNetworkImageView;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Picking a city (located, hot, A-Z list with letter bar, search); the home tab reloads for it. */
public class HomeCityTest extends AppTestBase {

	private MainActivity main;
	private ListView promotions;
	/**
	 * The captured start-for-result request; its intent both builds the picker and keys the result
	 * when it is handed back to main.
	 */
	private ShadowActivity.IntentForResult opened;
	private SelectCityActivity select;
	private ListView cities;

	@Before
	public void openHangzhouHome() {
		HomeTabTest.setCity("杭州", "330100");
		locate(null);
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		promotions = ((PullToRefreshListView) main.findViewById(R.id.lv_sale)).getRefreshableView();
		// Waiting for Hangzhou's four promotions here means a later check for the reloaded list
		// (only id 5) can't be met by the first load still arriving.
		waitFor(() -> HomeTabTest.shownIds(promotions).equals(Arrays.asList(1, 2, 3, 4)));
	}

	@After
	public void clearFix() {
		// System properties live for the whole JVM, so the fix is cleared after each test as well
		// as before it.
		locate(null);
	}

	/** The location stand-in's fix: a city at fixed coordinates, or none. */
	private static void locate(String city) {
		// Null removes all three properties, so a city and its coordinates are always set or
		// removed together.
		if (city == null) {
			System.clearProperty("amap.location.latitude");
			System.clearProperty("amap.location.longitude");
			System.clearProperty("amap.location.city");
		} else {
			System.setProperty("amap.location.latitude", "39.9");
			System.setProperty("amap.location.longitude", "116.4");
			System.setProperty("amap.location.city", city);
		}
	}

	private void openPicker() {
		main.findViewById(R.id.ll_location).performClick();
		opened = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(SelectCityActivity.class.getName(), opened.intent.getComponent().getClassName());
		select = Robolectric.buildActivity(SelectCityActivity.class, opened.intent).setup().get();
		cities = (ListView) select.findViewById(R.id.lv_cities);
		// waitFor is called with an always-true condition, so whatever waitFor runs before
		// checking gets a turn before the test reads the picker's views.
		waitFor(() -> true);
	}

	private String stored() {
		SharedPreferencesHelper prefs = SharedPreferencesHelper.getInstance(select);
		// Joins name and id as "name id", e.g. "杭州 330100", so one assertion checks both stored
		// values.
		return prefs.getLocation() + " " + prefs.getLocationId();
	}

	private List<String> listed() {
		List<String> names = new ArrayList<String>();
		// Starts after the header rows and runs to the adapter's full count, so it assumes no
		// footer rows and that every later item is a City.
		for (int i = cities.getHeaderViewsCount(); i < cities.getAdapter().getCount(); i++) {
			names.add(((City) cities.getAdapter().getItem(i)).name);
		}
		return names;
	}

	private void searchCity(String key) {
		((EditText) select.findViewById(R.id.et_search)).setText(key);
		select.findViewById(R.id.iv_select_search).performClick();
	}

	private int row(String name) {
		// An unlisted name gives indexOf -1, which lands on the last header row, so callers must
		// pass a listed name.
		return cities.getHeaderViewsCount() + listed().indexOf(name);
	}

	@Test
	public void choosingAHotCityReloadsTheHomeTabForIt() {
		// the old city's list pulled up to its end first
		HomeTabTest.pullUp((PullToRefreshListView) main.findViewById(R.id.lv_sale),
				(HomePageFragment) main.getSupportFragmentManager().findFragmentByTag("homepage"));
		// Reaching the old city's last page first lets the reload below show that the new city's
		// list starts afresh with promotion 5.
		waitFor(() -> "已经到底了!".equals(ShadowToast.getTextOfLatestToast()));
		locate("北京");
		openPicker();
		final TextView located = (TextView) select.findViewById(R.id.tv_city_name);
		assertEquals("北京", located.getText().toString());
		// With a fix, the located city is stored as soon as the picker opens, before any tap,
		// replacing Hangzhou with Beijing's name and id.
		assertEquals("北京 110000", stored());

		final GridView hot = (GridView) select.findViewById(R.id.gv_hot_cities);
		waitFor(() -> hot.getAdapter() != null);
		List<String> hotNames = new ArrayList<String>();
		for (int i = 0; i < hot.getAdapter().getCount(); i++) hotNames.add(((City) hot.getAdapter().getItem(i)).name);
		List<String> held = new ArrayList<String>();
		for (Store.City c : backend.store().cities) if (c.hot) held.add(c.name);
		// Hot cities must appear in the store's order, filtered by its hot flag.
		assertEquals(held, hotNames);

		// the A-Z list: every city of select_cities.json, in the order of their letters
		assertEquals(28, listed().size());
		// Starting one row past the headers keeps i - 1 on a city, so each first letter is
		// compared with the previous row's.
		for (int i = cities.getHeaderViewsCount() + 1; i < cities.getAdapter().getCount(); i++) {
			assertTrue(((City) cities.getAdapter().getItem(i - 1)).first.charAt(0) <= ((City) cities.getAdapter().getItem(i)).first.charAt(0));
		}
		// The position is taken from the hot list, so the test doesn't depend on where Shanghai
		// sits in it.
		hot.performItemClick(null, hotNames.indexOf("上海"), 0);
		assertTrue(select.isFinishing());
		assertEquals("上海 310000", stored());
		assertEquals(Activity.RESULT_OK, shadowOf(select).getResultCode());
		assertEquals("上海", ((City) shadowOf(select).getResultIntent().getSerializableExtra("SELECTED_CITY")).name);

		// Robolectric doesn't deliver the result by itself; handing the picker's result intent
		// back to main is what triggers the home tab's reload.
		shadowOf(main).receiveResult(opened.intent, Activity.RESULT_OK, shadowOf(select).getResultIntent());
		waitFor(() -> HomeTabTest.shownIds(promotions).equals(Arrays.asList(5)));
		assertEquals("上海", ((TextView) ((ViewGroup) main.findViewById(R.id.ll_location)).getChildAt(1)).getText().toString());
		final CustomNetworkImageView newImage = (CustomNetworkImageView) main.findViewById(R.id.iv_new);
		// After the change the new banner must show the store's fourth ad, and the banner pager
		// must shrink to one page.
		waitFor(() -> backend.store().ads.get(3).imgsrc.equals(newImage.getImageURL()));
		final ViewPager pager = (ViewPager) main.findViewById(R.id.vp_ads);
		waitFor(() -> pager.getAdapter().getCount() == 1);
		// The grid's first cell must now name a Shanghai circle, which shows the centre grid was
		// fetched again for the new city.
		main.findViewById(R.id.rl_centernav_3).performClick();
		final GridView grid = (GridView) main.findViewById(R.id.gv_data);
		waitFor(() -> grid.getChildCount() > 0
				&& "南京路商圈".equals(((TextView) grid.getChildAt(0).findViewById(R.id.tv_name)).getText().toString()));
	}

	@Test
	public void searchByNameOrSpellingAndTheLetterBar() {
		openPicker();
		View letters = select.findViewById(R.id.letter_view);
		// The bar is taken as 26 equal slots; 18.5/26 of its height is the middle of slot 19, the
		// letter S, so the list should jump to the first city whose first starts with "s".
		float y = letters.getHeight() * (18.5f / 26);
		long now = SystemClock.uptimeMillis();
		// Only a DOWN event is sent, so the jump must already happen on the press.
		letters.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 5, y, 0));
		waitFor(() -> true);
		int firstS = cities.getHeaderViewsCount();
		while (!((City) cities.getAdapter().getItem(firstS)).first.startsWith("s")) firstS++;
		assertEquals(firstS, cities.getFirstVisiblePosition());

		searchCity("上海");
		assertEquals(Arrays.asList("上海"), listed());
		// Search matches a city's spelling as well as its Chinese name.
		searchCity("guangzhou");
		assertEquals(Arrays.asList("广州"), listed());
		searchCity("xyz");
		waitFor(() -> "暂无此城市".equals(ShadowToast.getTextOfLatestToast()));
		// An empty key restores the full list of 28 cities.
		searchCity("");
		assertEquals(28, listed().size());
		// performItemClick takes a position and an id; both are the row index here.
		cities.performItemClick(null, row("北京"), row("北京"));
		assertEquals("北京 110000", stored());
	}

	@Test
	public void withoutALocationFixTheChosenCityStays() {
		openPicker();
		assertEquals("杭州 330100", stored());
		final TextView located = (TextView) select.findViewById(R.id.tv_city_name);
		// Without a fix the label keeps its loading text, and the stored Hangzhou stays untouched.
		assertEquals("定位中...", located.getText().toString());
		// Moving the main looper on by 15 seconds reaches the picker's location timeout, which
		// shows the toast and the relocate hint.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> "15秒内还没有定位成功，停止定位".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, select.findViewById(R.id.tv_re_locate_hint).getVisibility());
		assertEquals("杭州 330100", stored());

		locate("上海");
		// Relocating picks up a fix set after the timeout and stores it.
		select.findViewById(R.id.tv_re_locate).performClick();
		waitFor(() -> "上海".equals(located.getText().toString()));
		assertEquals("上海 310000", stored());
	}

	@Test
	public void aRelocateWithoutAFixStopsAfterAFirstFix() {
		locate("北京");
		openPicker();
		final TextView located = (TextView) select.findViewById(R.id.tv_city_name);
		assertEquals("北京", located.getText().toString());
		// The fix is removed before relocating, so the timeout that follows must leave the first
		// fix stored.
		locate(null);
		select.findViewById(R.id.tv_re_locate).performClick();
		assertEquals("定位中...", located.getText().toString());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
		waitFor(() -> "15秒内还没有定位成功，停止定位".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(View.VISIBLE, select.findViewById(R.id.tv_re_locate_hint).getVisibility());
		assertEquals("北京 110000", stored());
	}
}
