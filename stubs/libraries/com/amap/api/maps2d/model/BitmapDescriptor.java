// Stand-in for the AMap 2D map SDK's BitmapDescriptor: holds the drawable resource id of a
// marker or location icon.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor
{
	private final int resourceId;

	BitmapDescriptor(int resourceId)
	{
		this.resourceId = resourceId;
	}

	public int getResourceId()
	{
		return resourceId;
	}
}
