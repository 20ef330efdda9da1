// Stand-in for the AMap 2D map SDK's UiSettings: the map's control settings. It keeps none, as
// no controls are drawn.
package com.amap.api.maps2d;

public final class UiSettings
{
	UiSettings()
	{
	}

	public void setScaleControlsEnabled(boolean enabled)
	{
	}

	public void setMyLocationButtonEnabled(boolean enabled)
	{
	}
}
