// Stand-in for the AMap 2D map SDK's AMap (the map controller): renders nothing, keeps the
// markers and camera moves it is given, and the loaded listener and info window adapter (the
// get* accessors are for tests).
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

	private LocationSource locationSource;
	private boolean myLocationEnabled;

	private OnMapLoadedListener onMapLoadedListener;
	private InfoWindowAdapter infoWindowAdapter;

	/** The my-location layer draws nothing, so the locations it is fed go nowhere. */
	private final LocationSource.OnLocationChangedListener myLocationListener = new LocationSource.OnLocationChangedListener()
	{
		@Override
		public void onLocationChanged(Location location)
		{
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
		// Returns every marker ever added since the last clear, unlike AMap, which returns only
		// those inside the visible screen area.
		return new ArrayList<Marker>(markers);
	}

	public void clear()
	{
		markers.clear();
	}

	/**
	 * Only records the update for getCameraUpdates, unlike AMap, where the map's camera moves at
	 * once.
	 */
	public void moveCamera(CameraUpdate update)
	{
		cameraUpdates.add(update);
	}

	/** Every camera update given, oldest first. */
	public List<CameraUpdate> getCameraUpdates()
	{
		return new ArrayList<CameraUpdate>(cameraUpdates);
	}

	public void setMyLocationStyle(MyLocationStyle style)
	{
	}

	public void setLocationSource(LocationSource source)
	{
		locationSource = source;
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

	/**
	 * The listener is dropped here, so map taps never reach it, unlike AMap, which calls it when
	 * the map is tapped.
	 */
	public void setOnMapClickListener(OnMapClickListener listener)
	{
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
	}

	public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener)
	{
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
