// Stand-in for the AMap location SDK's AMapLocation: an android.location.Location with the city
// and the error (code 0 when the fix is good).
package com.amap.api.location;

import android.location.Location;

import com.amap.api.location.core.AMapLocException;

public class AMapLocation extends Location
{
	private String city;
	private AMapLocException exception = new AMapLocException();

	public AMapLocation(String provider)
	{
		super(provider);
	}

	public String getCity()
	{
		return city;
	}

	void setCity(String city)
	{
		this.city = city;
	}

	public AMapLocException getAMapException()
	{
		return exception;
	}

	void setAMapException(AMapLocException exception)
	{
		this.exception = exception;
	}
}
