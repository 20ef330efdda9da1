// Stand-in for the AMap 2D map SDK's MyLocationStyle: how the my-location dot would be drawn.
// It keeps nothing, as nothing is drawn.
package com.amap.api.maps2d.model;

public class MyLocationStyle
{
	public MyLocationStyle()
	{
	}

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon)
	{
		return this;
	}

	public MyLocationStyle strokeColor(int color)
	{
		return this;
	}

	public MyLocationStyle radiusFillColor(int color)
	{
		return this;
	}

	public MyLocationStyle strokeWidth(float width)
	{
		return this;
	}
}
