// Stand-in for the AMap 2D map SDK's Marker: holds the options it was added with, the object
// the app attaches to it and whether its info window is shown. Nothing is drawn.
package com.amap.api.maps2d.model;

public final class Marker
{
	private final MarkerOptions options;
	private Object object;
	private boolean infoWindowShown;

	public Marker(MarkerOptions options)
	{
		this.options = options;
	}

	public MarkerOptions getOptions()
	{
		return options;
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

	public void showInfoWindow()
	{
		infoWindowShown = true;
	}

	public void hideInfoWindow()
	{
		infoWindowShown = false;
	}

	public boolean isInfoWindowShown()
	{
		return infoWindowShown;
	}
}
