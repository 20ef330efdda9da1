// Stand-in for the AMap 2D map SDK's MarkerOptions: a plain holder of a marker's title and
// position; the icon and draggable flag are taken and dropped, as nothing is drawn.
package com.amap.api.maps2d.model;

public final class MarkerOptions
{
	private String title;
	private LatLng position;

	public MarkerOptions()
	{
	}

	public MarkerOptions title(String title)
	{
		this.title = title;
		return this;
	}

	public MarkerOptions position(LatLng position)
	{
		this.position = position;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon)
	{
		return this;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		return this;
	}

	public String getTitle()
	{
		return title;
	}

	public LatLng getPosition()
	{
		return position;
	}
}
