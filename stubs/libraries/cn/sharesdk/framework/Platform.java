// Stand-in for ShareSDK's Platform (a sign-in/share service). Nothing is sent anywhere: showUser
// reports onError (not authorised) unless a test gave the platform a user with setTestUser, then
// onComplete. Reports are posted to the main looper.
package cn.sharesdk.framework;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public abstract class Platform
{
	public static final int ACTION_USER_INFOR = 8;
	public static final int ACTION_SHARE = 9;

	private static final HashMap<String, PlatformDb> testUsers = new HashMap<String, PlatformDb>();

	private final Handler handler = new Handler(Looper.getMainLooper());

	private PlatformActionListener listener;

	/**
	 * The context is ignored here, unlike ShareSDK.
	 */
	protected Platform(Context context)
	{
	}

	/** Test hook: the platform of this name is signed in as this user (token is null). */
	public static void setTestUser(String platformName, String userId, String userName, String icon)
	{
		synchronized (testUsers)
		{
			testUsers.put(platformName, new PlatformDb(userId, userName, icon, null));
		}
	}

	/** Test hook: every platform is signed out again. */
	public static void clearTestUsers()
	{
		synchronized (testUsers)
		{
			testUsers.clear();
		}
	}

	public abstract String getName();

	public boolean isValid()
	{
		synchronized (testUsers)
		{
			return testUsers.containsKey(getName());
		}
	}

	public PlatformDb getDb()
	{
		synchronized (testUsers)
		{
			PlatformDb db = testUsers.get(getName());
			return db != null ? db : new PlatformDb(null, null, null, null);
		}
	}

	/**
	 * Does nothing here, unlike ShareSDK.
	 */
	public void SSOSetting(boolean disabled)
	{
	}

	public void setPlatformActionListener(PlatformActionListener listener)
	{
		this.listener = listener;
	}

	public void showUser(String account)
	{
		final PlatformActionListener l = listener;
		if (l == null)
		{
			return;
		}
		final boolean valid = isValid();
		// Posted to the main thread here; ShareSDK calls listeners from a worker thread and fills
		// onComplete's map with the user's profile.
		handler.post(new Runnable()
		{
			@Override
			public void run()
			{
				if (valid)
				{
					l.onComplete(Platform.this, ACTION_USER_INFOR, new HashMap<String, Object>());
				}
				else
				{
					l.onError(Platform.this, ACTION_USER_INFOR,
							new Throwable(getName() + " is not authorised"));
				}
			}
		});
	}
}
