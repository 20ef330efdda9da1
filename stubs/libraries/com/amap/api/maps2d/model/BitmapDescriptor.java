// Stand-in for the AMap 2D map SDK's BitmapDescriptor: a marker or location icon. It keeps
// nothing, as nothing is drawn.
package com.amap.api.maps2d.model;

public final class BitmapDescriptor
{
	BitmapDescriptor()
	{
	}
}
