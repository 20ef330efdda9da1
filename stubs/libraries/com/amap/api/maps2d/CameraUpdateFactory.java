// Stand-in for the AMap 2D map SDK's CameraUpdateFactory: hands out the plain CameraUpdate
// moves.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdateFactory
{
	/**
	 * The bounds and padding are ignored, unlike AMap, whose update fits the camera to them.
	 */
	public static CameraUpdate newLatLngBounds(LatLngBounds bounds, int padding)
	{
		return new CameraUpdate();
	}

	public static CameraUpdate zoomTo(float zoom)
	{
		return new CameraUpdate();
	}
}
