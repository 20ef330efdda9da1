// Stand-in for the AMap 2D map SDK's CameraUpdate: a camera move (bounds to fit, or a zoom
// level). It keeps nothing, as nothing is drawn; AMap only counts the moves.
package com.amap.api.maps2d;

public final class CameraUpdate
{
	CameraUpdate()
	{
	}
}
