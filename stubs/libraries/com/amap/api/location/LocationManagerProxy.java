// Stand-in for the AMap location SDK's LocationManagerProxy (the old location API): a device
// whose fix comes from system properties, read when a request is made:
//   amap.location.latitude, amap.location.longitude (both needed for a fix), amap.location.city.
// Each request reports once, posted to the main looper; with no fix set the report carries a
// non-zero error code (getAMapException().getErrorCode()) and no coordinates or city.
package com.amap.api.location;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.core.AMapLocException;

import java.util.ArrayList;
import java.util.List;

public class LocationManagerProxy
{
	private final Handler handler = new Handler(Looper.getMainLooper());

	private final List<AMapLocationListener> listeners = new ArrayList<AMapLocationListener>();

	private LocationManagerProxy()
	{
	}

	public static LocationManagerProxy getInstance(Activity activity)
	{
		return new LocationManagerProxy();
	}

	public void requestLocationData(String provider, long minTime, float minDistance,
			AMapLocationListener listener)
	{
		report(provider, listener);
	}

	/** The device does not move, so the one fix is all it ever reports. */
	public void requestLocationUpdates(String provider, long minTime, float minDistance,
			AMapLocationListener listener)
	{
		report(provider, listener);
	}

	public void removeUpdates(AMapLocationListener listener)
	{
		listeners.remove(listener);
	}

	public void destory()
	{
		listeners.clear();
	}

	private void report(String provider, final AMapLocationListener listener)
	{
		final AMapLocation location = new AMapLocation(provider);
		String latitude = System.getProperty("amap.location.latitude");
		String longitude = System.getProperty("amap.location.longitude");
		if (latitude != null && longitude != null)
		{
			location.setLatitude(Double.parseDouble(latitude));
			location.setLongitude(Double.parseDouble(longitude));
			location.setCity(System.getProperty("amap.location.city"));
		}
		else
		{
			location.setAMapException(new AMapLocException(
					AMapLocException.ERROR_CODE_FAILURE_LOCATION, "no location fix"));
		}
		listeners.add(listener);
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				// Removed or destroyed before the report arrived: nothing is delivered.
				if (listeners.remove(listener))
				{
					listener.onLocationChanged(location);
				}
			}
		});
	}
}
