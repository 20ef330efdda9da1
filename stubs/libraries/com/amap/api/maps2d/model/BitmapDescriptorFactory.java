// Stand-in for the AMap 2D map SDK's BitmapDescriptorFactory: hands out an icon, decodes
// nothing.
package com.amap.api.maps2d.model;

public final class BitmapDescriptorFactory
{
	public static BitmapDescriptor fromResource(int resourceId)
	{
		return new BitmapDescriptor();
	}
}
