/*
 * Shows which shops sell one product, as a pull-to-refresh list or as markers on an AMap map, with
 * a header switching between the two. The product arrives as a serialized intent extra, and its
 * title is the search key for paged POST requests through HttpVolleyRequest. Results build up in
 * list_map, which is shared by the adapter, the map markers and the camera bounds. Paging state in
 * page is changed before each request and rolled back when a request fails. The map's blue dot is
 * fed by a location manager that the map starts through activate and that onPause stops through
 * deactivate.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.UiSettings;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.LatLngBounds;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.ShopItemAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.bean.ProductBusiness;
import com.bm.zhengpinmao.fragment.RecommendAdFragment;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.CustomSquareNetworkImageView;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.SortMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * @Description: 商品的有哪些商铺有卖的界面(地图/列表)
 */
public class ProductShopsListActivity extends BaseActivity implements AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener, AMap.OnMapLoadedListener, AMap.InfoWindowAdapter, View.OnClickListener,
        AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView>, LocationSource, AMapLocationListener{

    private MapView mapView;
    private TextView tv_productlist_pname;
    private TextView tv_productlist_pbrand;
    private TextView tv_productlist_pcircle;
    private TextView tv_shops_arrow_right;
    private ImageView iv_shops_arrow_right;
    private LinearLayout ll_shops_right;
    private PullToRefreshListView lv_shops_detail;
    private CustomSquareNetworkImageView civ_produtlist_icon;
    private NavigationBar nvbar;

    private AMap aMap;
    private UiSettings mUiSettings;
    /**
     * One marker per entry of list_map, rebuilt together with it, so that onMapClick can reach
     * every marker's info window.
     */
    private List<Marker> list_marker = new ArrayList<Marker>();
    private ShopItemAdapter adapter;
    public static final int MAP = 1;
    public static final int SHOPS = 2;
    private RecommendAdFragment ad;// 广告图
    //当前的listview与map轮转状态 
    private  int CurrentStatus = MAP;
    /**
     * Backs the adapter, the markers and the camera bounds; every element is cast to
     * ProductBusiness. Later pages are appended to it, and it is cleared only on a pull-down or a
     * new sort choice.
     */
    private List<Object> list_map = new ArrayList<Object>();
    private String title = "";//当前商品的title
    private Page page;
    /**
     * Sort choice sent to the server as the "type" parameter; it is kept so that paging and
     * refreshes reuse the last choice.
     */
    private int current_position = 1;
    private CommonDialog dialog;
    
    private Handler handler = new Handler();
    /**
     * Run through handler.post rather than called directly, so the refresh view is closed after
     * the pull-up callback has returned.
     */
    private Runnable runnable = new Runnable() {
        
        @Override
        public void run() {
          //下拉刷新完毕
            lv_shops_detail.onRefreshComplete();
        }
    };

    //定位所需的变量 
    private LocationManagerProxy mAMapLocationManager;
    /**
     * Set by the map in activate and cleared in deactivate; while it is null, location fixes are
     * dropped.
     */
    private LocationSource.OnLocationChangedListener mListener;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mapmarker);
        
        mapView = (MapView) findViewById(R.id.map);
        // 在activity执行onCreate时执行mMapView.onCreate(savedInstanceState)，实现地图生命周期管理
        mapView.onCreate(savedInstanceState);
        
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        nvbar = (NavigationBar) findViewById(R.id.navbar);
        civ_produtlist_icon = (CustomSquareNetworkImageView) findViewById(R.id.civ_produtlist_icon);
        tv_productlist_pname = (TextView) findViewById(R.id.tv_productlist_pname);
        tv_productlist_pbrand = (TextView) findViewById(R.id.tv_productlist_pbrand);
        tv_productlist_pcircle = (TextView) findViewById(R.id.tv_productlist_pcircle);
        ll_shops_right = (LinearLayout) findViewById(R.id.ll_shops_right);
        tv_shops_arrow_right = (TextView) findViewById(R.id.tv_shops_arrow_right);
        iv_shops_arrow_right = (ImageView) findViewById(R.id.iv_shops_arrow_right);
        lv_shops_detail = (PullToRefreshListView) findViewById(R.id.lv_shops_detail);
        ad = (RecommendAdFragment) getSupportFragmentManager().findFragmentById(R.id.fr_ads);
    }

    @Override
    public void init() {
        ad.getAds("2");
        nvbar.setTitle("");

      List<String> list = new ArrayList<String>();
      list.add("综合排序"); 
      list.add("价格从低到高");
      list.add("价格从高到低");
      list.add("销量从低到高");
      list.add("销量从高到低");
      list.add("信誉从低到高");
      list.add("信誉从高到低");
      list.add("离我最近");
      nvbar.showSortBtn(4, list, new SortMenu.OnSortItemClickedListener() {
        @Override
        public void onSortItemClicked(int position, String sort) {
          
          current_position = position;
          page.pageNo = 1;
          list_map.clear();
          doGetProductShopsList(current_position);
          //根据position参数得到排序参数。从服务器上获取数据,应该重置页码,重置默认数据
          ToastMgr.display(sort, 2);
          
        }
      });
      
        // The caller must put a Product under "itemView"; its title is saved below before the
        // first request, since the request and the loading message both read title.
        Product bean = (Product) getIntent().getSerializableExtra("itemView");
        civ_produtlist_icon.setImageUrl(bean.img1, App.getInstance().mImageLoader);
        tv_productlist_pname.setText(bean.title);
        tv_productlist_pbrand.setText("品牌:"+bean.brandName);
        tv_productlist_pcircle.setText(bean.circleName);
        
        adapter = new ShopItemAdapter(this, list_map,ShopItemAdapter.PRODUCTSHOPS_LIST);
        lv_shops_detail.setAdapter(adapter);
        
        //listview支持上下拉移动
        lv_shops_detail.setMode(PullToRefreshBase.Mode.BOTH);
        title = bean.title;
        
        // Paging starts at page 1; pageCount is filled in from the first successful response and
        // limits the pull-up.
        page = new Page(0, 1, 10, 0);
        doGetProductShopsList(current_position);

        // The request above is asynchronous, and Volley delivers its reply on the main thread
        // after init returns, so aMap is set before addMarkersToMap runs.
        if(aMap == null){
          aMap = mapView.getMap();
          mUiSettings = aMap.getUiSettings();
          setUpMap();
        }
        mapView.setVisibility(View.VISIBLE);
        // Opens on the list and leaves CurrentStatus at MAP, so the first tap on the header shows
        // the map.
        showView(SHOPS);
        mUiSettings.setScaleControlsEnabled(true);
    }

    /**
     * Loads one page for the given sort type, using the page fields for the current page number
     * and page size. The loading dialog is dismissed by whichever listener answers. Area and
     * coordinates come from SharedPreferencesHelper, not from the fixes this screen's location
     * layer receives.
     */
    private void doGetProductShopsList(int type) {
      loadingDialog.setMessage("获取"+title+"的商铺数据中...");
      loadingDialog.show();
      String url = Urls.GET_PRODUCTSHOPSLIST_URL;
      HashMap<String , String> params = new HashMap<>();
      params.put("title", title);
      params.put("pageNo", ""+page.pageNo);
      params.put("pageSize", ""+page.pageSize);
      params.put("areaName", SharedPreferencesHelper.getInstance(this).getLocation());
      params.put("type", ""+type);
      params.put("longitude", SharedPreferencesHelper.getInstance(this).getLongitude());
      params.put("latitude", SharedPreferencesHelper.getInstance(this).getLatitude());
      HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>();
      request.HttpVolleyRequestPost(url, params, BaseData.class, ProductBusiness.class, successListener(), errorListener());
      System.out.println(url);
      System.out.println(params.toString());
    }
    
    private Response.ErrorListener errorListener(){
      return new Response.ErrorListener(){

        @Override
        public void onErrorResponse(VolleyError error) {
          loadingDialog.dismiss();
          System.out.println("error:"+error.getMessage());
          ToastMgr.display("加载失败", 2);
          // Only a pull-up asks for a page past 1: the next pull asks for the failed page again.
          if (page.pageNo > 1) {
            page.pageNo--;
          }
          lv_shops_detail.onRefreshComplete();
        }
      };
    }
    
    /**
     * On status "1", appends the page, copies totalCount and pageCount, and redraws both the list
     * and the markers from the whole accumulated list. When the data or the business list is null,
     * it only logs; the page number stays advanced. Any other status shows a toast and steps back
     * a page above 1, as the error listener does. Each branch closes the refresh view.
     */
    private Response.Listener<BaseData> successListener(){
     return new Response.Listener<BaseData>(){

      @Override
      public void onResponse(BaseData response) {
        loadingDialog.dismiss();
          if (response.status.equals("1")){
            if (response.data == null || response.data.productBussinessList == null){
              System.out.println("数据对象为空..");
            } else {
              list_map.addAll(response.data.productBussinessList);
              // Example: pageCount 3 here lets pull-ups ask for pages 2 and 3; the next pull-up
              // then stops in onPullUpToRefresh.
              page.totalCount = response.page.totalCount;
              page.pageCount = response.page.pageCount;
              adapter.refreshData(list_map,ShopItemAdapter.PRODUCTSHOPS_LIST);
              addMarkersToMap();
              System.out.println("list.size:"+list_map.size());
            }
            lv_shops_detail.onRefreshComplete();
          }else{
            ToastMgr.display("加载失败", 2);
            if (page.pageNo > 1) {
              page.pageNo--;
            }
            lv_shops_detail.onRefreshComplete();
          }
        }
      };
    }
    
    @Override
    public void addListeners() {
      ll_shops_right.setOnClickListener(this);
      lv_shops_detail.setOnItemClickListener(this);
      lv_shops_detail.setOnRefreshListener(this);
    }
    /**
     * Sets up the location dot with a custom icon and no visible accuracy circle, makes this
     * activity the location source and the listener for clicks, loading and info windows, and
     * starts at zoom 11.
     */
    private void setUpMap() {
      MyLocationStyle myLocationStyle = new MyLocationStyle();
      myLocationStyle.myLocationIcon(BitmapDescriptorFactory.fromResource(R.drawable.location_marker));//设置小蓝点的图标  
      myLocationStyle.strokeColor(Color.parseColor("#00000000"));
      myLocationStyle.radiusFillColor(Color.argb(0, 224, 255, 255));
      myLocationStyle.strokeWidth(1.0f);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setLocationSource(this);// 设置定位监听
        aMap.getUiSettings().setMyLocationButtonEnabled(true);// 设置默认定位按钮是否显示
        aMap.setMyLocationEnabled(true);// 设置为true表示显示定位层并可触发定位，false表示隐藏定位层并不可触发定位，默认是false
        
        aMap.setOnMapClickListener(this);
        aMap.setOnMapLoadedListener(this);
        aMap.setOnMarkerClickListener(this);
        aMap.setOnInfoWindowClickListener(this);
        aMap.setInfoWindowAdapter(this);
        aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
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
        // Stops location updates and releases the manager whenever the screen is paused; activate
        // creates a new one when the map asks for location again.
        deactivate();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    
    /**
     * aMap.clear removes every overlay before the markers are rebuilt, so after an appended page
     * the map shows the whole list, not only the new page. Each marker carries its ProductBusiness
     * through setObject, and render reads it from there.
     */
    private void addMarkersToMap() {
       if(list_map != null){
         	aMap.clear();
         	list_marker.clear();
           for (Object object : list_map) {
              ProductBusiness productBusiness = (ProductBusiness) object;
              Marker marker = aMap.addMarker(new MarkerOptions().title(productBusiness.bussName)
                        .position(new LatLng(productBusiness.latitude, productBusiness.longitude)).icon(BitmapDescriptorFactory.fromResource(R.drawable.icon_gcoding)));
              marker.setObject(productBusiness);
              list_marker.add(marker);
           }   
       }
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        System.out.println("marker");
        // Returning false leaves the default click handling, showing the info window, to the map.
        return false;
    }

    @Override
    public void onMapClick(LatLng arg0) {
      // Tapping empty map closes any info window that is open.
      for (Marker marker : list_marker) {
        if(marker.isInfoWindowShown()){
          marker.hideInfoWindow();
        }
      }
    }

    @Override
    public void onInfoWindowClick(Marker arg0) {
    }

    @Override
    public void onMapLoaded() {
      // Acts only on data already loaded when the map finishes loading. The bounds move centres
      // the camera on all shops with 10 px padding, and zoomTo then sets zoom 11 while keeping
      // that centre.
      if (list_map != null && list_map.size() > 0){
        LatLngBounds.Builder bounds = new LatLngBounds.Builder();
        for (Object product : list_map) {
          ProductBusiness pb = (ProductBusiness) product;
          LatLng latlng = new LatLng(pb.latitude, pb.longitude);
          bounds.include(latlng);
          System.out.println("latitude:"+pb.latitude +" longtitude:"+pb.longitude);
        }
      aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(), 10));
      aMap.moveCamera(CameraUpdateFactory.zoomTo(11));
      }
    }  

    @Override
    public View getInfoWindow(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(
                R.layout.item_mapinfo_window, null);
        render(marker, infoWindow);
        return infoWindow;
    }

    @Override
    public View getInfoContents(Marker arg0) {
        return null;

    }
    
    /**
     * Fills the info window from the marker's business. The shop name opens ShopsDetailActivity
     * with the numeric bussid as "bid". The phone number is underlined and blue, and tapping it
     * asks for confirmation in a CommonDialog before dialling.
     */
    private void render(Marker marker, View view) {
      ProductBusiness pb = (ProductBusiness) marker.getObject();
      TextView tv_maphome = (TextView) view.findViewById(R.id.tv_map_home);
      TextView tv_maplocation = (TextView) view
              .findViewById(R.id.tv_map_location);
      TextView tv_maptel = (TextView) view.findViewById(R.id.tv_map_tel);
      if( pb != null){
        if(pb.bussName != null){
          tv_maphome.setText(pb.bussName);//商铺名
          // bussid is parsed only when bussName is non-null, because the click listener is
          // attached only in that case.
          final int bid = Integer.parseInt(pb.bussid); //商铺id
          tv_maphome.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                  Intent intent = new Intent(ProductShopsListActivity.this,ShopsDetailActivity.class);
                  intent.putExtra("bid", bid);
                  startActivity(intent);
                }
              });
        }
        tv_maplocation.setText(pb.address);//商铺地址
        final String tel = pb.telephone; //一键拨打
        tv_maptel.setText(pb.telephone);
        tv_maptel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tv_maptel.setTextColor(Color.BLUE);
        tv_maptel.setOnClickListener(new View.OnClickListener() {
          @Override
          public void onClick(View arg0) {
            // The dialog field is replaced on each tap; the positive listener dismisses the dialog
            // it belongs to through this field.
            dialog = new CommonDialog(ProductShopsListActivity.this, "一键拨打", tel, 2);
            dialog.show();
            //设置确定监听器
            dialog.setPositiveListener(new View.OnClickListener() {
                @Override
                public void onClick(View arg0) {
                  dialog.dismiss();
                    // ACTION_CALL places the call without a further dialer screen and needs the
                    // CALL_PHONE permission.
                    Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+tel));
                    startActivity(intent);
                }
            });
          }
        });
      }
    }

    @Override
    public void onClick(View view ) {
      switch (view.getId()) {
        case R.id.ll_shops_right:
          // CurrentStatus always names the view that is hidden, so passing it shows the other
          // view.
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
     * 轮转MapView与listview
     * @param showMapOrListview  1显示Mapview 2显示listview
     */
    private void showView(int showMapOrListview) {
      // Each branch shows one view, hides the other, relabels the header with the name of the
      // hidden view, and stores the hidden view in CurrentStatus for the next tap.
      switch (showMapOrListview) {
        case MAP:
          mapView.setVisibility(View.VISIBLE);
          lv_shops_detail.setVisibility(View.GONE);
          iv_shops_arrow_right.setBackgroundResource(R.drawable.map_right_shopname);
          tv_shops_arrow_right.setText("商家");
          CurrentStatus = SHOPS;
          break;
        case SHOPS:
          mapView.setVisibility(View.GONE);
          lv_shops_detail. setVisibility(View.VISIBLE);
          iv_shops_arrow_right.setBackgroundResource(R.drawable.map_right_mapname);
          tv_shops_arrow_right.setText("地图");
          CurrentStatus = MAP;
          break;
      }
    }

    /**
     * 点击列表的具体items跳转到商品详情
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position,long arg3) {
      // getItemAtPosition is called on the adapter view that reports the click, so the position is
      // resolved against that view's own items. The extra carries the business record's id.
      ProductBusiness product = (ProductBusiness) adapterView.getItemAtPosition(position);
      if( product != null){
          Intent intent = new Intent(this, ProductDetailActivity.class);
          intent.putExtra("PRODUCT", product.id);
          System.out.println(""+product.id);
        startActivity(intent);
      }
    }
    
    /**
     * 下拉刷新的重写监听器
     * @param refreshView
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
      //刷新当前数据,设置list.clear，设置page.pageNo为1，然后在调用获取商铺数据。
      page.pageNo = 1;
      // Clearing before the request means the list and the markers show only page 1 once the reply
      // arrives.
      list_map.clear();
      doGetProductShopsList(current_position);
    }
    
    /**
     * 上拉加载更多数据的重写监听器
     * @param refreshView
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
      // The page number is advanced before the check. Example: with pageNo 2 and pageCount 2, it
      // becomes 3, so no request is sent and only the refresh view is closed. With pageNo 1 and
      // pageCount 2, page 2 is requested.
      page.pageNo = page.pageNo +1;
      if(page.pageNo > page.pageCount){
        ToastMgr.display("已到最后一页，再无数据", 2);
        handler.post(runnable);
      }else {
        doGetProductShopsList(current_position);
      }
    }

    
    /**
     * Required by the listener interface; fixes are handled by the AMapLocation overload below.
     */
    @Override
    public void onLocationChanged(Location arg0) {
    }
  
    @Override
    public void onProviderDisabled(String arg0) {
    }
  
    @Override
    public void onProviderEnabled(String arg0) {
    }
  
    @Override
    public void onStatusChanged(String arg0, int arg1, Bundle arg2) {
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        if (mListener != null && aLocation != null) {
          mListener.onLocationChanged(aLocation);// 显示系统小蓝点
        }
    }

    @Override
    public void activate(LocationSource.OnLocationChangedListener listener) {
     // The listener is replaced on every call, but the manager is created only once until
     // deactivate clears it.
     mListener = listener;
      if (mAMapLocationManager == null) {
          mAMapLocationManager = LocationManagerProxy.getInstance(this);
          // 参数依次为定位provider、最短时间间隔2000毫秒、距离间隔10米、定位监听者
          mAMapLocationManager.requestLocationUpdates("lbs", 2000, 10, this);
      }
    }

  @Override
  public void deactivate() {
    // mAMapLocationManager is set to null even when it was already null, so the next activate
    // always starts from a fresh manager.
    mListener = null;
    if (mAMapLocationManager != null) {
        mAMapLocationManager.removeUpdates(this);
        mAMapLocationManager.destory();
    }
    mAMapLocationManager = null;
  }
}
