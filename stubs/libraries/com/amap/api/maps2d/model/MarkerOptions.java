// Stand-in for the AMap 2D map SDK's MarkerOptions: a plain holder of a marker's title,
// position, icon and draggable flag.
package com.amap.api.maps2d.model;

public final class MarkerOptions
{
	private String title;
	private LatLng position;
	private BitmapDescriptor icon;
	private boolean draggable;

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
		this.icon = icon;
		return this;
	}

	public MarkerOptions draggable(boolean draggable)
	{
		this.draggable = draggable;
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

	public BitmapDescriptor getIcon()
	{
		return icon;
	}

	public boolean isDraggable()
	{
		return draggable;
	}
}
