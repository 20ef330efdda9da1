// Stand-in for the AMap 2D map SDK's MyLocationStyle: a plain holder of how the my-location
// dot would be drawn.
package com.amap.api.maps2d.model;

public class MyLocationStyle
{
	private BitmapDescriptor myLocationIcon;
	private int strokeColor;
	private int radiusFillColor;
	private float strokeWidth;

	public MyLocationStyle()
	{
	}

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon)
	{
		this.myLocationIcon = icon;
		return this;
	}

	public MyLocationStyle strokeColor(int color)
	{
		this.strokeColor = color;
		return this;
	}

	public MyLocationStyle radiusFillColor(int color)
	{
		this.radiusFillColor = color;
		return this;
	}

	public MyLocationStyle strokeWidth(float width)
	{
		this.strokeWidth = width;
		return this;
	}
}
