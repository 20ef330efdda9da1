// Stand-in for the AMap 2D map SDK's AMap (the map controller): renders nothing, keeps the
// markers, camera, settings and listeners it is given. The get* listener accessors are for tests.
package com.amap.api.maps2d;

import android.location.Location;
import android.view.View;

import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.MyLocationStyle;

import java.util.ArrayList;
import java.util.List;

public final class AMap
{
	private final UiSettings uiSettings = new UiSettings();
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<CameraUpdate> cameraUpdates = new ArrayList<CameraUpdate>();

	private MyLocationStyle myLocationStyle;
	private LocationSource locationSource;
	private boolean myLocationEnabled;
	private Location myLocation;

	private OnMapClickListener onMapClickListener;
	private OnMapLoadedListener onMapLoadedListener;
	private OnMarkerClickListener onMarkerClickListener;
	private OnInfoWindowClickListener onInfoWindowClickListener;
	private InfoWindowAdapter infoWindowAdapter;

	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
			myLocation = location;
		}
	};

	AMap()
	{
	}

	public UiSettings getUiSettings()
	{
		return uiSettings;
	}

	public Marker addMarker(MarkerOptions options)
	{
		Marker marker = new Marker(options);
		markers.add(marker);
		return marker;
	}

	/** The markers on the map, in the order they were added. */
	public List<Marker> getMapScreenMarkers()
	{
		return new ArrayList<Marker>(markers);
	}

	public void clear()
	{
		markers.clear();
	}

	public void moveCamera(CameraUpdate update)
	{
		cameraUpdates.add(update);
	}

	public void animateCamera(CameraUpdate update)
	{
		cameraUpdates.add(update);
	}

	/** The last camera update given, or null. */
	public CameraUpdate getCameraUpdate()
	{
		return cameraUpdates.isEmpty() ? null : cameraUpdates.get(cameraUpdates.size() - 1);
	}

	/** Every camera update given, oldest first. */
	public List<CameraUpdate> getCameraUpdates()
	{
		return new ArrayList<CameraUpdate>(cameraUpdates);
	}

	public void setMyLocationStyle(MyLocationStyle style)
	{
		myLocationStyle = style;
	}

	public MyLocationStyle getMyLocationStyle()
	{
		return myLocationStyle;
	}

	public void setLocationSource(LocationSource source)
	{
		locationSource = source;
	}

	public LocationSource getLocationSource()
	{
		return locationSource;
	}

	/** Turning the layer on activates the location source; turning it off deactivates it. */
	public void setMyLocationEnabled(boolean enabled)
	{
		if (enabled == myLocationEnabled)
		{
			return;
		}
		myLocationEnabled = enabled;
		if (locationSource != null)
		{
			if (enabled)
			{
				locationSource.activate(myLocationListener);
			}
			else
			{
				locationSource.deactivate();
			}
		}
	}

	public boolean isMyLocationEnabled()
	{
		return myLocationEnabled;
	}

	/** The last location the location source reported, or null. */
	public Location getMyLocation()
	{
		return myLocation;
	}

	public void setOnMapClickListener(OnMapClickListener listener)
	{
		onMapClickListener = listener;
	}

	public OnMapClickListener getOnMapClickListener()
	{
		return onMapClickListener;
	}

	public void setOnMapLoadedListener(OnMapLoadedListener listener)
	{
		onMapLoadedListener = listener;
	}

	public OnMapLoadedListener getOnMapLoadedListener()
	{
		return onMapLoadedListener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener)
	{
		onMarkerClickListener = listener;
	}

	public OnMarkerClickListener getOnMarkerClickListener()
	{
		return onMarkerClickListener;
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
		onInfoWindowClickListener = listener;
	}

	public OnInfoWindowClickListener getOnInfoWindowClickListener()
	{
		return onInfoWindowClickListener;
	}

	public void setInfoWindowAdapter(InfoWindowAdapter adapter)
	{
		infoWindowAdapter = adapter;
	}

	public InfoWindowAdapter getInfoWindowAdapter()
	{
		return infoWindowAdapter;
	}

	public interface OnMapClickListener
	{
		void onMapClick(LatLng point);
	}

	public interface OnMapLoadedListener
	{
		void onMapLoaded();
	}

	public interface OnMarkerClickListener
	{
		boolean onMarkerClick(Marker marker);
	}

	public interface OnInfoWindowClickListener
	{
		void onInfoWindowClick(Marker marker);
	}

	public interface InfoWindowAdapter
	{
		View getInfoWindow(Marker marker);

		View getInfoContents(Marker marker);
	}
}
