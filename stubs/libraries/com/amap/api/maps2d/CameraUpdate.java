// Stand-in for the AMap 2D map SDK's CameraUpdate: either bounds to fit (with a padding) or a
// zoom level, kept as given.
package com.amap.api.maps2d;

import com.amap.api.maps2d.model.LatLngBounds;

public final class CameraUpdate
{
	private final LatLngBounds bounds;
	private final int padding;
	private final float zoom;

	CameraUpdate(LatLngBounds bounds, int padding, float zoom)
	{
		this.bounds = bounds;
		this.padding = padding;
		this.zoom = zoom;
	}

	/** The bounds to fit, or null for a zoom update. */
	public LatLngBounds getBounds()
	{
		return bounds;
	}

	public int getPadding()
	{
		return padding;
	}

	/** The zoom level of a zoom update (NaN for a bounds update). */
	public float getZoom()
	{
		return zoom;
	}
}
