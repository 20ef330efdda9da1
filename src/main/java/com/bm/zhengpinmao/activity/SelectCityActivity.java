/*
 * A city picker screen. It shows a list of cities sorted by the first pinyin letter, with a header
 * that holds the located city, a search box and a hot-city grid filled from a Volley POST. A
 * letter sidebar scrolls the list and briefly shows a floating letter overlay. Location comes from
 * the AMap SDK, with a 15-second timeout posted on the shared handler; a successful fix stores the
 * city name, id, latitude and longitude through SharedPreferencesHelper. A list row, a hot-city
 * cell or the navbar back button each store a city, put it under "SELECTED_CITY" in the launching
 * intent, set RESULT_OK and finish, and first open MainActivity when isStartUp is set.
 */
package com.bm.zhengpinmao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.location.Location;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.CityListAdapter;
import com.bm.zhengpinmao.adapter.HotCitiesAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.City;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.CityCreator;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.views.MyLetterView;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.NoScrollingGridView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.bm.zhengpinmao.utils.constant.Urls;

/*
 * 选择城市页面
 */
public class SelectCityActivity extends Activity implements
		MyLetterView.OnTouchingLetterChangedListener, View.OnClickListener, AMapLocationListener {
	/**
	 * Filled from the adapter in setCityListAdapter. Positions count adapter items only, without
	 * the list header, so callers add one.
	 */
	private HashMap<String, Integer> alphaIndex;// 存放存在的汉语拼音首字母和与之对应的列表位置

	/**
	 * allCity is the sorted full list the adapter starts with. result is cleared and refilled on
	 * every non-empty search.
	 */
	private List<City> allCity, result = new ArrayList<City>();
	/**
	 * A Runnable posted on handler, not a separate thread.
	 */
	private OverlayThread overlayThread;// 用于隐藏首字母对话框

	private List<City> hotCity;
	private WindowManager windowManager;

	private View header;

	private EditText et_search;
	private ImageView iv_select_search;
	private MyLetterView letterView;// 该类的对象用于实现字母导航
	private TextView overlay;// 对话框首字母textview
	private TextView tv_city_name, tv_re_locate_hint, tv_re_locate;
	private CityListAdapter adapter;// 数据适配器

	private LinearLayout ll_hot_city;

	/**
	 * isStartUp comes from the launch intent. isLocateFailed is set by the timeout runnable and
	 * cleared by a successful fix.
	 */
	private boolean isStartUp = false, isLocateFailed = false;

	private Context mContext;

	private Intent intent;
	private NavigationBar navbar;

	/**
	 * initMap resets this to null, so a non-null value at timeout means a fix arrived.
	 */
	private AMapLocation aMapLocation;// 用于判断定位超时
	private LocationManagerProxy aMapLocManager = null;
	private boolean relocateClicked;
	/**
	 * True from initMap until stopLocation or a successful fix; setLocateCity checks it first.
	 */
	private boolean isDuringLocate = false;

	private LoadingDialog loadingDialog;

	private Handler handler;

	private NoScrollingGridView gv_hot_cities;

	private ListView cityListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_city);
		mContext = this;
		init();
	}

	/**
	 * 初始化页面
	 */
	private void init() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		navbar.setBackListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The navbar back returns a City with id "0" named after the stored location, and
				// writes that name back.
				City c = new City("0", SharedPreferencesHelper.getInstance(
						mContext).getLocation(), "");
				intent.putExtra("SELECTED_CITY", c);
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesHelper.getInstance(SelectCityActivity.this)
						.setLocation(c.name);
				if (isStartUp) {
					intent.setClass(SelectCityActivity.this, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		// The same intent carries the result and, when isStartUp is set, is redirected to
		// MainActivity with setClass.
		intent = getIntent();
		isStartUp = intent.getBooleanExtra("isStartUp", false);

		handler = new Handler();

		overlayThread = new OverlayThread();

		loadingDialog = new LoadingDialog(this);

		getData();

		// 按拼音首字母排序
		allCity = CityCreator.getSelectCities(getApplicationContext());
		// Only the first character of first is compared; Collections.sort is stable, so cities
		// sharing a letter keep their CityCreator order.
		Collections.sort(allCity, new CityComparator());

		result.addAll(allCity);
		initList();

		initOverlay();

	}

	private void getData() {
		loadingDialog.show();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		// Only the hot-city grid depends on this request. initHotCities needs gv_hot_cities, which
		// initHeader assigns later in init, so the response must arrive after init returns.
		request.HttpVolleyRequestPost(Urls.HOTCITY, null,
				BaseData.class, null, getListener(), getErrListener());
	}

	private Response.Listener<BaseData> getListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData entity) {
				loadingDialog.dismiss();
				// Any status other than "1" leaves the hot-city grid empty.
				if (entity.status.equals("1")) {
					// 将返回的热门列表保存下来
					hotCity = entity.data.hotcities;
					initHotCities();
				}
			}
		};
	}

	private Response.ErrorListener getErrListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// On failure the dialog is closed and the hot-city grid stays empty.
				loadingDialog.dismiss();
			}
		};
	}

	/**
	 * 加载城市列表
	 */
	@SuppressLint("InflateParams")
	private void initList() {
		header = LayoutInflater.from(this).inflate(R.layout.select_city_header,
				null);
		letterView = (MyLetterView) findViewById(R.id.letter_view);
		letterView.setOnTouchingLetterChangedListener(this);
		cityListView = (ListView) findViewById(R.id.lv_cities);
		// The header is added before setAdapter, which older platform versions require.
		cityListView.addHeaderView(header);
		setCityListAdapter(cityListView);
		cityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the header, so adapter index = position - 1; the first city, at
				// position 1, is adapter item 0.
				if (position == 0)
					return;
				else {
					// 减去头布局的位置
					City city = (City) adapter.getItem(position - 1);
					SharedPreferencesHelper.getInstance(SelectCityActivity.this)
							.setLocation(city.name);
					SharedPreferencesHelper.getInstance(SelectCityActivity.this)
							.setLocationId(city.id);
					intent.putExtra("SELECTED_CITY", city);
					setResult(Activity.RESULT_OK, intent);
					if (isStartUp) {
						intent.setClass(SelectCityActivity.this,
								MainActivity.class);
						startActivity(intent);
					}
					finish();
				}
			}
		});

		initHeader();
	}

	@Override
	protected void onDestroy() {
		// The overlay was added straight to the window manager in initOverlay and has to be
		// removed before the activity goes.
		if (windowManager != null && overlay != null)
			windowManager.removeViewImmediate(overlay);
		// Keeps the timeout from firing against a destroyed activity.
		handler.removeCallbacks(runnable);
		stopLocation();
		super.onDestroy();
	}

	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			// 定位超过15秒，停止定位
			if (aMapLocation == null) {
				// Runs 15000 ms after each initMap call and acts only if no fix has been stored.
				ToastMgr.display("15秒内还没有定位成功，停止定位", 2);
				isLocateFailed = true;
				stopLocation();
				// stopLocation clears isDuringLocate first, so with isLocateFailed set this shows
				// the relocate hint, not "locating".
				setLocateCity();
			}
		}
	};

	/**
	 * 初始化overlay
	 */
	@SuppressLint("InflateParams")
	private void initOverlay() {
		overlay = (TextView) LayoutInflater.from(this).inflate(
				R.layout.select_city_overlay, null);
		overlay.setVisibility(View.INVISIBLE);
		// Not touchable or focusable, so touches pass through to the list and sidebar under the
		// overlay.
		WindowManager.LayoutParams lp = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		windowManager = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		windowManager.addView(overlay, lp);
	}

	@Override
	public void onTouchingLetterChanged(String s) {
		overlay.setText(s.substring(0, 1));
		overlay.setVisibility(View.VISIBLE);
		// A letter with no city still shows the overlay but does not scroll.
		if (alphaIndex.get(s) != null) {
			int position = alphaIndex.get(s);
			// The +1 skips the header, for example index 12 for "B" selects list position 13.
			cityListView.setSelection(position + 1);
		}
		// Cancelling the pending hide keeps the overlay up for one second after the last letter
		// change.
		handler.removeCallbacks(overlayThread);// 保证每次都能显示1s
		handler.postDelayed(overlayThread, 1000);

	}

	public void initHotCities() {
		gv_hot_cities.setAdapter(new HotCitiesAdapter(this, hotCity));
	}

	/**
	 * 按拼音首字母进行升序排序
	 */
	class CityComparator implements Comparator<City> {
		@Override
		public int compare(City lhs, City rhs) {
			// 获取首字母
			String lhsString = lhs.first.substring(0, 1);
			String rhsString = rhs.first.substring(0, 1);
			return lhsString.compareTo(rhsString);
		}
	}

	/**
	 * 设置适配器，用于填充城市列表
	 * 
	 * @param listView
	 */
	private void setCityListAdapter(ListView listView) {
		adapter = new CityListAdapter(this, allCity);
		listView.setAdapter(adapter);
		alphaIndex = adapter.getAlphaIndex();
	}

	// 设置MyLetterView的高度，使得其紧邻城市列表
	public void setLetterViewHeight() {
		ViewTreeObserver vto = header.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removing the listener makes this run once, after the first layout, when the
				// header height is known.
				header.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				int i = header.getHeight();
				ViewGroup.MarginLayoutParams lp = (ViewGroup.MarginLayoutParams) letterView
						.getLayoutParams();
				// The top margin equals the header height, so the sidebar starts where the city
				// rows begin.
				lp.topMargin = i;
				letterView.setLayoutParams(lp);
			}
		});
	}

	/**
	 * 初始化城市列表的头布局
	 */
	private void initHeader() {
		tv_city_name = (TextView) header.findViewById(R.id.tv_city_name);
		tv_re_locate_hint = (TextView) header
				.findViewById(R.id.tv_re_locate_hint);
		tv_re_locate = (TextView) header.findViewById(R.id.tv_re_locate);
		et_search = (EditText) header.findViewById(R.id.et_search);
		iv_select_search = (ImageView) header
				.findViewById(R.id.iv_select_search);
		gv_hot_cities = (NoScrollingGridView) header
				.findViewById(R.id.gv_hot_cities);
		ll_hot_city = (LinearLayout) header.findViewById(R.id.ll_hot_city);

		tv_re_locate.setOnClickListener(this);
		iv_select_search.setOnClickListener(this);

		gv_hot_cities.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				City city = hotCity.get(position);
				intent.putExtra("SELECTED_CITY", city);
				setResult(Activity.RESULT_OK, intent);
				SharedPreferencesHelper.getInstance(SelectCityActivity.this)
						.setLocation(city.name);
				SharedPreferencesHelper.getInstance(SelectCityActivity.this)
						.setLocationId(city.id);
				Log.v("xsj", "1112234ajskdfjsal");
				if (isStartUp) {
					Log.v("xsj", "iiiiiiiiooooooooooooooopppppppp");
					intent.setClass(SelectCityActivity.this, MainActivity.class);
					startActivity(intent);
				}
				finish();
			}
		});
		// Starts location, shows "locating" because initMap has set isDuringLocate, then arms the
		// 15-second timeout.
		initMap();
		setLocateCity();
		handler.postDelayed(runnable, 15000);
	}

	/**
	 * 设置定位城市
	 */
	private void setLocateCity() {
		// Display priority: locating, then failed, then a stored name, then nothing stored, which
		// shows the hint and the relocate button.
		String cityname = SharedPreferencesHelper.getInstance(SelectCityActivity.this).getLocation();
		if (isDuringLocate) {
			tv_re_locate_hint.setVisibility(View.GONE);
			tv_city_name.setVisibility(View.VISIBLE);
			tv_re_locate.setVisibility(View.GONE);
			tv_city_name.setText("定位中...");
		} else if (isLocateFailed) {
			tv_re_locate_hint.setVisibility(View.VISIBLE);
			tv_city_name.setVisibility(View.GONE);
			tv_re_locate.setVisibility(View.VISIBLE);
		} else if (cityname != null && cityname.length() > 0) {
			tv_re_locate_hint.setVisibility(View.GONE);
			tv_city_name.setVisibility(View.VISIBLE);
			tv_re_locate.setVisibility(View.VISIBLE);
			tv_city_name.setText(cityname);
		} else {
			tv_re_locate_hint.setVisibility(View.VISIBLE);
			tv_city_name.setVisibility(View.GONE);
			tv_re_locate.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_re_locate:
			relocateClicked = true;
			initMap();
			setLocateCity();
			handler.postDelayed(runnable, 15000);
			break;
		case R.id.iv_select_search:
			String key = et_search.getText().toString().trim();
			searchCity(key);
			break;
		}
	}

	private void searchCity(String key) {
		// An empty or blank key restores the full list and the hot-city section.
		if (key.length() > 0) {
			SparseBooleanArray visitedCities = new SparseBooleanArray();
			result.clear();
			// Chinese keys match city names. Other keys match full or first, and visitedCities,
			// keyed by the numeric id, adds a city only once when both match. Every id must parse
			// as an int.
			boolean cn = isChinese(key);
			for (City city : allCity) {
				if (cn) {
					if (city.name.indexOf(key) >= 0)
						result.add(city);
				} else {
					// 先判断是否已经添加过了
					if (city.full.indexOf(key) >= 0
							&& !visitedCities.get(Integer.parseInt(city.id))) {
						result.add(city);
						visitedCities.put(Integer.parseInt(city.id), true);
					}
					if (city.first.indexOf(key) >= 0
							&& !visitedCities.get(Integer.parseInt(city.id))) {
						result.add(city);
						visitedCities.put(Integer.parseInt(city.id), true);
					}
				}
			}
			// With no match the method returns before changing the adapter or the hot-city
			// section.
			if (result.size() <= 0) {
				ToastMgr.display("暂无此城市", 2);
				return;
			}
			// The hot cities are hidden while a filtered list is shown.
			ll_hot_city.setVisibility(View.GONE);
			adapter.setList(result);
		} else {
			adapter.setList(allCity);
			ll_hot_city.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 是否是中文
	 * 
	 * @param key
	 * @return
	 */
	private boolean isChinese(String key) {
		// The class holds lowercase letters, a space and uppercase letters: "北京" gives true, while
		// "bj", "北j" and "bei jing" give false.
		String t = "[a-z A-Z]";
		Pattern p = Pattern.compile(t);
		Matcher m = p.matcher(key);
		return !m.find();// 如果有英文则返回false
	}

	// 隐藏首字母对话框
	private class OverlayThread implements Runnable {

		@Override
		public void run() {
			overlay.setVisibility(View.GONE);
		}

	}

	@Override
	public void onBackPressed() {
		// Unlike the navbar back, this returns no city, stores nothing and never opens
		// MainActivity.
		setResult(Activity.RESULT_OK);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 高德sdk定位
	 */
	private void initMap() {
		Log.v("xsj", "定位1111");
		isDuringLocate = true;
		// Cleared so the timeout can tell whether this attempt produced a fix.
		aMapLocation = null;
		aMapLocManager = LocationManagerProxy.getInstance(this);
		/**
		 * 使用高德sdk提供的定位服务 参数1：网络定位 参数2：定位间隔
		 * 参数3：定位的最小距离 参数4：回调函数
		 */
		aMapLocManager
				.requestLocationData("lbs",
						2000, 10, this);
	}

	/**
	 * 停止定位服务
	 */
	private void stopLocation() {
		// Clearing the manager afterwards makes repeat calls, as from the timeout and then
		// onDestroy, skip the SDK calls.
		isDuringLocate = false;
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destory();
		}
		aMapLocManager = null;
	}

	/**
	 * The plain platform callbacks are left empty; fixes are handled in the AMapLocation overload.
	 */
	public void onLocationChanged(Location location) {
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	@Override
	public void onLocationChanged(AMapLocation aMapLocation) {
		// Only error code 0 counts; other callbacks are ignored and the timeout decides failure.
		if (aMapLocation != null && aMapLocation.getAMapException().getErrorCode() == 0) {
			isDuringLocate = false;
			isLocateFailed = false;
			// Storing the fix keeps the timeout runnable from reporting failure.
			this.aMapLocation = aMapLocation;// 判断超时机制
			Double geoLat = aMapLocation.getLatitude();
			Double geoLng = aMapLocation.getLongitude();
			Bundle locBundle = aMapLocation.getExtras();
			if (locBundle != null) {
				locBundle.getString("citycode");
				locBundle.getString("desc");
			}
			String city = aMapLocation.getCity();
			// Reloads the cities and looks for an exact name match to store its id. If none
			// matches, the old id stays while the name is overwritten.
			allCity = CityCreator.getSelectCities(getApplicationContext());
			for (City c : allCity) {
				if (c.name.equals(city)) {
					SharedPreferencesHelper.getInstance(this).setLocationId(
							c.id);
				}
			}
			SharedPreferencesHelper.getInstance(this).setLocation(city);
			// Coordinates are stored as strings by concatenation, for example 39.9 becomes "39.9".
			SharedPreferencesHelper.getInstance(this).setLatitude(geoLat + "");
			SharedPreferencesHelper.getInstance(this).setLongitude(geoLng + "");
			setLocateCity();
			// The timeout is cancelled and updates stop, so only the first successful fix is used.
			handler.removeCallbacks(runnable);// 移除超时定位
			stopLocation();
			Log.v("xsj", "定位中");
		}
	}

}
