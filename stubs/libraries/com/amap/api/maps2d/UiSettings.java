// Stand-in for the AMap 2D map SDK's UiSettings: keeps the control settings it is given.
package com.amap.api.maps2d;

public final class UiSettings
{
	private boolean scaleControlsEnabled;
	private boolean myLocationButtonEnabled;

	UiSettings()
	{
	}

	public void setScaleControlsEnabled(boolean enabled)
	{
		scaleControlsEnabled = enabled;
	}

	public boolean isScaleControlsEnabled()
	{
		return scaleControlsEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled)
	{
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled()
	{
		return myLocationButtonEnabled;
	}
}
