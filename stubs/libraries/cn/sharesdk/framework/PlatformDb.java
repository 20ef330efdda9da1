// Stand-in for ShareSDK's PlatformDb: the signed-in user of a platform (all null when nobody
// is signed in).
package cn.sharesdk.framework;

public class PlatformDb
{
	private final String userId;
	private final String userName;
	private final String userIcon;
	private final String token;

	/**
	 * Fixed values here; ShareSDK's PlatformDb keeps the saved sign-in data.
	 */
	PlatformDb(String userId, String userName, String userIcon, String token)
	{
		this.userId = userId;
		this.userName = userName;
		this.userIcon = userIcon;
		this.token = token;
	}

	public String getUserId()
	{
		return userId;
	}

	public String getUserName()
	{
		return userName;
	}

	public String getUserIcon()
	{
		return userIcon;
	}

	public String getToken()
	{
		return token;
	}
}
