// Stand-in for the AMap 2D map SDK's LatLngBounds: the box round the points given to its
// Builder. It keeps nothing, as nothing is drawn.
package com.amap.api.maps2d.model;

public class LatLngBounds
{
	LatLngBounds()
	{
	}

	public static final class Builder
	{
		public Builder()
		{
		}

		public Builder include(LatLng point)
		{
			return this;
		}

		public LatLngBounds build()
		{
			return new LatLngBounds();
		}
	}
}
