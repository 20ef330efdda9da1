// Stand-in for the AMap location SDK's AMapLocException: the error carried by a location
// report; error code 0 means the fix is good.
package com.amap.api.location.core;

public class AMapLocException extends Exception
{
	private static final long serialVersionUID = 1L;

	public static final int ERROR_CODE_NONE = 0;

	/** No fix is set on this device (see LocationManagerProxy). */
	public static final int ERROR_CODE_FAILURE_LOCATION = 1;

	private final int errorCode;

	public AMapLocException()
	{
		this(ERROR_CODE_NONE, "success");
	}

	public AMapLocException(int errorCode, String errorMessage)
	{
		super(errorMessage);
		this.errorCode = errorCode;
	}

	public int getErrorCode()
	{
		return errorCode;
	}
}
