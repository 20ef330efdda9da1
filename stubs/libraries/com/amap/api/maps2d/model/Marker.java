// Stand-in for the AMap 2D map SDK's Marker: holds the options it was added with and the object
// the app attaches to it. Nothing is drawn, so no info window is ever shown.
package com.amap.api.maps2d.model;

public final class Marker
{
	private final MarkerOptions options;
	private Object object;

	public Marker(MarkerOptions options)
	{
		this.options = options;
	}

	public String getTitle()
	{
		return options.getTitle();
	}

	public LatLng getPosition()
	{
		return options.getPosition();
	}

	public void setObject(Object object)
	{
		this.object = object;
	}

	public Object getObject()
	{
		return object;
	}

	public void hideInfoWindow()
	{
	}

	public boolean isInfoWindowShown()
	{
		return false;
	}
}
