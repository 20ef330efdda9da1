/*
 * Shows the business passed in the host activity's intent under the "mBusiness" extra as a marker
 * on an AMap 2D map with a custom info window. The MapView is created in onViewCreated, and the
 * fragment's lifecycle calls are forwarded to it. Once the map has loaded, the camera is centred
 * on the listed businesses. In the info window, tapping the name opens the shop detail screen and
 * tapping the phone number offers to dial it. Tapping the map itself hides any open info window.
 */
package com.bm.zhengpinmao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.ShopsDetailActivity;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.views.CommonDialog;

import java.util.ArrayList;
import java.util.List;

public class MapsFragment extends Fragment implements View.OnClickListener,
		AMap.OnMapClickListener, AMap.OnMarkerClickListener, AMap.OnInfoWindowClickListener,
		AMap.OnMapLoadedListener, AMap.InfoWindowAdapter {

	private Activity mActivity;

	private MapView mapView;
	private UiSettings mUiSettings;// 定义一个UiSettings对象
	private AMap aMap;

	private CommonDialog dialog;

	/**
	 * Businesses to mark; init replaces its contents with the one taken from the intent.
	 */
	private List<BusinessMan> list_map = new ArrayList<BusinessMan>();// 商家集合

	/**
	 * Markers added by addMarkersToMap, kept so onMapClick can hide their info windows.
	 */
	private List<Marker> list_mark = new ArrayList<Marker>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_map, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		mapView = (MapView) view.findViewById(R.id.fr_map);
		// MapView.onCreate must receive the saved state before init asks the view for its map.
		mapView.onCreate(savedInstanceState);
		init();
		addListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	private void addListeners() {

	}

	private void init() {
		// Listeners and the info window adapter are set on the map of each new view.
		if (aMap != mapView.getMap()) {
			aMap = mapView.getMap();
			mUiSettings = aMap.getUiSettings();
			setUpMap();
		}
		mUiSettings.setScaleControlsEnabled(true);

		BusinessMan bussBusinessMan = (BusinessMan) mActivity.getIntent()
				.getSerializableExtra("mBusiness");
		// Without the extra, no marker is added.
		if (bussBusinessMan != null) {
			System.out.println("fragment 纬度:" + bussBusinessMan.latitude);
			System.out.println("fragment 经度:" + bussBusinessMan.longitude);
			list_map.clear();
			list_map.add(bussBusinessMan);
			addMarkersToMap();// 往地图上添加marker
		}

	}

	private void setUpMap() {
		aMap.setOnMapClickListener(this);
		aMap.setOnMapLoadedListener(this);
		aMap.setOnMarkerClickListener(this);
		aMap.setOnInfoWindowClickListener(this);
		aMap.setInfoWindowAdapter(this);
	}

	/**
	 * 在地图上添加marker
	 */
	private void addMarkersToMap() {
		Marker marker;
		list_mark.clear();
		for (BusinessMan businessMan : list_map) {
			marker = aMap.addMarker(new MarkerOptions()
					.title(businessMan.name)
					.position(
							new LatLng(businessMan.latitude,
									businessMan.longitude))
					.draggable(false)
					.icon(BitmapDescriptorFactory
							.fromResource(R.drawable.icon_gcoding)));
			// Each marker carries its business, so render can fill the info window from
			// marker.getObject().
			marker.setObject(businessMan);
			list_mark.add(marker);
		}
	}

	private void findViews(View view) {
	}

	@Override
	public void onClick(View view) {
		
	}

	/**
	 * 监听amap地图加载成功事件回调
	 */
	@Override
	public void onMapLoaded() {
		if (list_map != null && list_map.size() > 0) {
			LatLngBounds.Builder bounds = new LatLngBounds.Builder();
			for (BusinessMan businessMan : list_map) {
				LatLng latlng = new LatLng(businessMan.latitude,
						businessMan.longitude);
				bounds.include(latlng);
			}
			// Fitting the bounds with 10 pixels of padding centres the camera on the businesses,
			// then zoomTo(11) replaces the fitted zoom; with one business the bounds are a single
			// point, so the camera ends on that point at zoom 11.
			aMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds.build(),
					10));
			aMap.moveCamera(CameraUpdateFactory.zoomTo(11));

		}
	}

	/**
	 * 监听点击infowindow窗口事件回调
	 */
	@Override
	public void onInfoWindowClick(Marker marker) {
	}

	/**
	 * 监听点击marker事件
	 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		// Returning false keeps the map's default handling of a marker tap, such as opening its
		// info window.
		return false;
	}

	@Override
	public View getInfoContents(Marker marker) {
		// getInfoWindow returns a full window view for every marker, so no contents view is
		// supplied.
		return null;
	}

	@Override
	public View getInfoWindow(Marker marker) {
		// A new view is inflated for each request and filled from the marker's business.
		View infoWindow = mActivity.getLayoutInflater().inflate(
				R.layout.item_mapinfo_window, null);
		render(marker, infoWindow);
		return infoWindow;
	}

	private void render(Marker marker, View view) {
		BusinessMan bm = (BusinessMan) marker.getObject();
		TextView tv_maphome = (TextView) view.findViewById(R.id.tv_map_home);
		TextView tv_maplocation = (TextView) view
				.findViewById(R.id.tv_map_location);
		TextView tv_maptel = (TextView) view.findViewById(R.id.tv_map_tel);
		// With no business attached, the window keeps the layout's default text and no taps are
		// wired.
		if (bm != null) {
			if (bm.name != null) {
				tv_maphome.setText(bm.name);
				// The id is copied to a final local so the click listener can capture it.
				final int bid = bm.id;
				tv_maphome.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(),
								ShopsDetailActivity.class);
						intent.putExtra("bid", bid);
						startActivity(intent);
					}
				});
			}
			tv_maplocation.setText(bm.address);
			final String tel = bm.telephone;
			tv_maptel.setText(bm.telephone);
			// The underline and blue colour mark the number as tappable.
			tv_maptel.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			tv_maptel.setTextColor(Color.BLUE);
			tv_maptel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// Tapping the number shows a confirm dialog, and only its positive button
					// places the call.
					dialog = new CommonDialog(mActivity, "一键拨打", tel,
							2);
					dialog.show();
					dialog.setPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							dialog.dismiss();
							// ACTION_CALL places the call directly instead of opening the dialer,
							// which requires the CALL_PHONE permission.
							Intent intent = new Intent(Intent.ACTION_CALL, Uri
									.parse("tel:" + tel));
							startActivity(intent);
						}
					});
				}
			});
		}
	}

	/**
	 * Each lifecycle step the fragment receives here is passed on to the MapView, which relies on
	 * these calls to manage its map.
	 */
	@Override
	public void onResume() {
		super.onResume();
		mapView.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		mapView.onPause();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		mapView.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mapView.onDestroy();
	}

	private void initList() {
		BusinessMan bm = new BusinessMan();
		bm.latitude = 34.341568;
		bm.longitude = 108.940174;
		bm.telephone = "027-12345678";
		bm.name = "示例装饰";
		bm.logo = "http://img.ui.cn/data/file/7/5/8/177857.jpg";
		bm.identify = 1;
		bm.level = 2;
		bm.address = "示例市示例区示例大道一号示例大厦";
		bm.distance = "<50m";
		bm.count = 10;
		list_map.add(bm);
	}

	@Override
	public void onMapClick(LatLng latLng) {
		// Any marker whose info window is open has it hidden, so tapping empty map closes the
		// window.
		for(Marker marker : list_mark){
			if(marker.isInfoWindowShown())
				marker.hideInfoWindow();
		}
	}

}
