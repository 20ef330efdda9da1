/*
 * Lists shops matching a search keyword, fetched from the server a page at a time, and lets the
 * user switch between a pull-to-refresh list and a map with a marker per shop. Requests go through
 * doGetShopsListData. Its success listener appends rows to the shared list, updates the page
 * counts, refreshes the adapter and redraws the markers; its error listener rolls the page number
 * back. The sort menu and pull-down both clear the list and restart at page 1, while pull-up asks
 * for the next page. The MapView gets its onCreate before the map is obtained, then follows the
 * activity's lifecycle.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.ShopItemAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.fragment.RecommendAdFragment;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.SortMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

public class ShopsListActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener, AMap.OnMapClickListener, AMap.OnMarkerClickListener,
		AMap.OnInfoWindowClickListener,AMap.OnMapLoadedListener,AMap.InfoWindowAdapter,PullToRefreshBase.OnRefreshListener2<ListView>{

	private RecommendAdFragment ad;
	private ShopItemAdapter adapter;
	private LinearLayout ll_shops_right;
	private TextView tv_shops_arrow_right;
	private ImageView iv_shops_arrow_right;
	private PullToRefreshListView lv_shopslist_detail;
	private CommonDialog dialog;
	private NavigationBar nvbar;
	private Page page;
	
	private MapView mapView;
	private AMap aMap;
	private UiSettings mUiSettings;
	private TextView tv_shopslist_empty;
	
	public static final int MAP = 1;
	public static final int SHOPS = 2;

	/**
	 * Holds the view the next toggle click will show: showView displays the flag it receives and
	 * stores the other one, so clicks alternate between list and map.
	 */
	private int CurrentStatus = SHOPS;
	
	/**
	 * One instance is shared by the adapter, the marker builder and the camera fit; it holds
	 * BusinessMan rows appended page by page.
	 */
	private List<Object> list = new ArrayList<Object>();
	/**
	 * Markers now on the map, rebuilt together with the list so onMapClick can close their info
	 * windows.
	 */
	private List<Marker> list_mark = new ArrayList<Marker>();
	private String searchKey = "";
	
	private int current_postion = 1;//当前的排序状态，默认离我最近 ,1为依据离我最近,2为依据信誉从高到低,3为依据信誉从低到高
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopslist);
		
		mapView = (MapView) findViewById(R.id.map);
		// Must run before mapView.getMap() in init; the lifecycle overrides below pass on the
		// remaining MapView calls.
		mapView.onCreate(savedInstanceState);// 此方法必须重写
		
		findViews();
		init();
		addListeners();
	}
	
	
	@Override
	public void findViews() {
		nvbar = (NavigationBar) findViewById(R.id.navbar);
		ll_shops_right = (LinearLayout) findViewById(R.id.ll_shops_right);
		tv_shops_arrow_right = (TextView) findViewById(R.id.tv_shops_arrow_right);
		iv_shops_arrow_right = (ImageView) findViewById(R.id.iv_shops_arrow_right);
		lv_shopslist_detail = (PullToRefreshListView) findViewById(R.id.lv_shopslist_detail);
		View emptyView = findViewById(R.id.rl_shops_empty);
		tv_shopslist_empty = (TextView) findViewById(R.id.tv_shops_empty);
		lv_shopslist_detail.setEmptyView(emptyView);
		
		ad = (RecommendAdFragment) getSupportFragmentManager().findFragmentById(R.id.fr_ads);
	}

	@Override
	public void init() {
		page = new Page(0, 1, 10, 0);
		// Sent as the name parameter of every request; if the extra is absent, getStringExtra
		// gives null.
		searchKey = getIntent().getStringExtra("SERACH_KEY");
		// Starts the first fetch with sort code 1 (nearest); the reply arrives later through the
		// Volley listeners.
		getData();
		//初始化地图控制器对象  
		if (aMap == null) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
		//显示地图比例尺
		mUiSettings.setScaleControlsEnabled(true);
		
		ad.getAds("3");
		nvbar.setTitle("");
		tv_shopslist_empty.setText(Tools.changeTextColor(this, "加入", "还没有商铺入驻哦,赶紧 加入 吧"));
		//初始化更多下拉菜单要显示的内容
		List<String> list_sort = new ArrayList<String>();
		list_sort.add("离我最近");
		list_sort.add("信誉从高到低");
		list_sort.add("信誉从低到高");
		nvbar.showSortBtn(0, list_sort, new SortMenu.OnSortItemClickedListener() {
			
			@Override
			public void onSortItemClicked(int position, String sort) {
				// Menu indices start at 0 and server codes at 1, so the second item, 信誉从高到低, sends
				// link 2.
				current_postion = position + 1;
				// A new sort restarts from page 1 on an empty list, so rows from the old order are
				// not mixed in.
				page.pageNo = 1;
				list.clear();
				doGetShopsListData(current_postion);//排序方式为当前项编号+1
			}
		});
		
		// The adapter is given the same list instance that the response handler appends to.
		adapter = new ShopItemAdapter(this, list,ShopItemAdapter.SHOPS_LIST);
		lv_shopslist_detail.setAdapter(adapter);
		lv_shopslist_detail.setMode(PullToRefreshBase.Mode.BOTH);
	}
	
	/** 
     * 设置一些amap的属性 
     */  
    private void setUpMap() {
    	aMap.setOnMapClickListener(this);// 对amap添加单击地图事件监听器
        aMap.setOnMapLoadedListener(this);//加载完成回调
		aMap.setOnMarkerClickListener(this);// 对amap添加单击marker事件监听器
		aMap.setOnInfoWindowClickListener(this);// 设置点击infoWindow事件监听器
		aMap.setInfoWindowAdapter(this);// 设置自定义InfoWindow样式
    }  
    
    private void addMarkersToMap() {
    	// Clears every marker from the map first, so repeated calls after each page leave one
    	// marker per shop rather than duplicates.
    	if(list!=null){
    		aMap.clear();
    		list_mark.clear();
    		for (Iterator iterator = list.iterator(); iterator.hasNext();) {
    			// The cast holds because requests parse data.list rows as BusinessMan.
    			BusinessMan bm = (BusinessMan) iterator.next();
    			// Shops with no address get no marker, since the address is also the marker title.
    			if(bm.address==null){
    				continue;
    			}else{
    				Marker marker = aMap.addMarker(new MarkerOptions().title(bm.address)
        					.position(new LatLng(bm.latitude,bm.longitude))
        					.icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
        			// The shop is attached so render can read it back when the info window is
        			// built.
        			marker.setObject(bm);
        			list_mark.add(marker);
    			}
    		}
    	}
	}

	
	private void getData() {
		doGetShopsListData(1);
		BusinessMan bm = new BusinessMan();
		bm.latitude = 34.341568;
		bm.longitude = 108.940174;
		bm.name = "爱家装饰";
		bm.address = "武汉市洪山区";
		bm.telephone = "027-12345678";
		bm.identify = 1;
		bm.level = 2;
		bm.distance = "<50m";
		bm.logo="http://img.ui.cn/data/file/7/5/8/177857.jpg";
		
		BusinessMan bm2= new BusinessMan();
		bm2.latitude = 34.7466;
		bm2.longitude = 113.625367;
		bm2.name = "惠德梅装饰用品有限公司";
		bm2.address = "武汉市武昌区";
		bm2.telephone = "027-12345678";
		bm2.identify = 1;
		bm2.level = 1;
		bm2.distance = "100m";
		bm2.logo="http://img.ui.cn/data/file/7/5/8/177857.jpg";
		
		BusinessMan bm3= new BusinessMan();
		bm3.latitude = 30.679879;
		bm3.longitude = 104.064855;
		bm3.name = "丁家宜建材商品有限公司";
		bm3.address = "武汉汉阳区";
		bm3.telephone = "027-12345678";
		bm3.identify = 0;
		bm3.level = 1;
		bm3.distance = "100m";
		bm3.logo="http://img.ui.cn/data/file/7/5/8/177857.jpg";
	}

	private Response.Listener<BaseData> getListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				// Status "1" means success; any other status shows a failure toast and undoes a
				// pull-up's page increment.
				if (response.status.equals("1")) {
					if(response.data==null||response.data.list==null){
						System.out.println("数据对象为空..");;
					}else{
						// Each page is appended; a pull-down or a new sort clears the list first.
						list.addAll(response.data.list);
						page.totalCount = response.page.totalCount;
						page.pageCount = response.page.pageCount;
						// Passes the shared list itself, which already holds every page loaded so
						// far.
						adapter.refreshData(list, ShopItemAdapter.SHOPS_LIST);
						System.out.println("list.size:"+list.size());
						// Markers are rebuilt after every page, so the map always shows all loaded
						// shops.
						addMarkersToMap();// 往地图上添加marker
					}
					// Closes the pull-to-refresh header on success as well, including when data or
					// data.list is null.
					lv_shopslist_detail.onRefreshComplete();
				} else {
					ToastMgr.display("加载失败", 2);
					if (page.pageNo > 1) {
						page.pageNo--;
					}
					lv_shopslist_detail.onRefreshComplete();
				}
			}
		};
	}

	private Response.ErrorListener getErrListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				ToastMgr.display("加载失败", 2);
				// Only a pull-up asks for a page past 1: the next pull asks for the failed page again.
				if (page.pageNo > 1) {
					page.pageNo--;
				}
				lv_shopslist_detail.onRefreshComplete();
			}
		};
	}

	@Override
	public void addListeners() {
		ll_shops_right.setOnClickListener(this);
		lv_shopslist_detail.setOnItemClickListener(this);
		lv_shopslist_detail.setOnRefreshListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		BusinessMan businessMan = (BusinessMan) parent.getItemAtPosition(position);
		if(businessMan!=null){
			Intent intent = new Intent(this,ShopsDetailActivity.class);
			intent.putExtra("bid", businessMan.id);
			startActivity(intent);
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_shops_right:
			showView(CurrentStatus);
			break;
		case R.id.product_detail_more:
			ToastMgr.display("排序", 2);
			break;
		default:
			break;
		}
	}

	/**
	 * Example: with CurrentStatus SHOPS, a click hides the map, shows the list, labels the button
	 * 地图 and stores MAP for the next click.
	 */
	private void showView(int flag) {
		switch (flag) {
		case MAP:
			mapView.setVisibility(View.VISIBLE);
			lv_shopslist_detail.setVisibility(View.GONE);
			iv_shops_arrow_right.setBackgroundResource(R.drawable.map_right_shopname);
			tv_shops_arrow_right.setText("商家");
			CurrentStatus = SHOPS;
			break;

		case SHOPS:
			mapView.setVisibility(View.GONE);
			lv_shopslist_detail.setVisibility(View.VISIBLE);
			iv_shops_arrow_right.setBackgroundResource(R.drawable.map_right_mapname);
			tv_shops_arrow_right.setText("地图");
			CurrentStatus = MAP;
			break;
		default:
			break;
		}
	}

	@Override
	public View getInfoContents(Marker marker) {
		return null;
	}

	/**
	 * The name opens the shop's detail page by id and is set only when a name exists; the phone is
	 * underlined in blue and opens a confirm dialog, and confirming places a direct call to the
	 * tel: URI.
	 */
	private void render(Marker marker, View view) {
		BusinessMan bm = (BusinessMan) marker.getObject();
		TextView tv_maphome = (TextView) view.findViewById(R.id.tv_map_home);
		TextView tv_maplocation = (TextView) view.findViewById(R.id.tv_map_location);
		TextView tv_maptel = (TextView) view.findViewById(R.id.tv_map_tel);
		if(bm!=null){
			if(bm.name!=null){
				tv_maphome.setText(bm.name);
				// Copied into a final local so the click listener can use the id after render
				// returns.
				final int bid = bm.id;
				tv_maphome.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(ShopsListActivity.this,ShopsDetailActivity.class);
						intent.putExtra("bid", bid);
						startActivity(intent);
					}
				});
			}
			tv_maplocation.setText(bm.address);
			final String tel = bm.telephone;
			tv_maptel.setText(bm.telephone);
			tv_maptel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG ); 
			tv_maptel.setTextColor(Color.BLUE);
			tv_maptel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					dialog = new CommonDialog(ShopsListActivity.this, "一键拨打",tel, 2);
					dialog.show();
					dialog.setPositiveListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// 意图：想干什么事
							Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
									+ tel));
							// 执行上面的意图
							startActivity(intent);
						}
					});
				}
			});
		}
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A fresh view is inflated each time, so the listeners render sets never carry over from
		// one marker to another.
		View infoWindow = getLayoutInflater().inflate(R.layout.item_mapinfo_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	@Override
	public void onMapLoaded() {
		// Acts only if shops are already loaded when the map finishes loading.
		if (list != null && list.size() > 0) {
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			for(Iterator iterator = list.iterator();iterator.hasNext();){
				BusinessMan bm = (BusinessMan) iterator.next();
				LatLng latlng = new LatLng(bm.latitude, bm.longitude);
				bounds.include(latlng);
				System.out.println("latitude:"+bm.latitude+" longtitude:"+bm.longitude);
			}
			// Fits every loaded shop with 10 pixels of padding; the next call then sets zoom 11
			// and keeps the fitted centre.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 10));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(11));

		}
	}
	
	@Override
	public void onInfoWindowClick(Marker marker) {
		if (marker.isInfoWindowShown()) {
			marker.hideInfoWindow();
		}
	}

	@Override
	public boolean onMarkerClick(Marker marker) {

		// Returning false keeps the map's default handling, which opens the marker's info window.
		return false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	/**
	 * 方法必须重写
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	@Override
	public void onMapClick(LatLng arg0) {
		// Any tap on the map closes whichever marker windows are open.
		for(Marker marker :list_mark){
			if(marker.isInfoWindowShown()){
				marker.hideInfoWindow();
			}
		}
	}
	private Handler handler = new Handler();
	/**
	 * Posted by onPullUpToRefresh to close the footer after that callback returns.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			lv_shopslist_detail.onRefreshComplete();
		}
	};
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Pull-down always restarts from page 1 with the current sort.
		page.pageNo = 1;
		list.clear();
		System.out.println(current_postion);
		doGetShopsListData(current_postion);
	}
	
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// The page is raised before the check. Example: pageCount 3 and pageNo 3 give 4, so no
		// request is sent and the posted runnable closes the footer.
		page.pageNo++;
		if(page.pageNo>page.pageCount){
			ToastMgr.display("已到最后一页，再无数据", 2);
			handler.post(runnable);
		}else{
			System.out.println(current_postion);
			doGetShopsListData(current_postion);
		}
	}
	
	private void doGetShopsListData(int sort) {
		// Both listeners dismiss this dialog, so every request is paired with one dismissal.
		loadingDialog.setMessage("获取店铺数据中...");
		loadingDialog.show();
		
		String url = Urls.SEARCH_RESULT;
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("type", "4");
		params.put("name", searchKey);
		// The area and coordinates come from saved preferences, and the server uses them for the
		// nearest-first sort.
		params.put("areaName", SharedPreferencesHelper.getInstance(this).getLocation());
		params.put("longitude", SharedPreferencesHelper.getInstance(this).getLongitude());
		params.put("latitude", SharedPreferencesHelper.getInstance(this).getLatitude());
		params.put("link", sort+"");//1为依据离我最近,2为依据信誉从高到低,3为依据信誉从低到高
		String areaid = SharedPreferencesHelper.getInstance(mActivity).getLocationId();
		params.put("areaId", areaid);
		// A page number of zero or less is sent as 1.
		if (page.pageNo <= 0) {
			page.pageNo = 1;
		}
		params.put("pageNo", page.pageNo + "");
		params.put("pageSize", page.pageSize + "");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		// BaseData is the reply envelope and BusinessMan the row type for data.list; each call
		// creates new listeners over the same list and page.
		request.HttpVolleyRequestPost(url, params, BaseData.class, BusinessMan.class,getListener(), getErrListener());
	}
}
