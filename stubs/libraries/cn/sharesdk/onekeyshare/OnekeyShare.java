// Stand-in for ShareSDK's OnekeyShare (one-key share UI): show() sends nothing; it records the
// share's fields (test hook getLastShare) and reports onComplete to the callback, posted to the
// main looper.
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import java.util.HashMap;

public class OnekeyShare
{
	private static HashMap<String, Object> lastShare;

	private final HashMap<String, Object> params = new HashMap<String, Object>();

	private PlatformActionListener callback;

	public OnekeyShare()
	{
	}

	/**
	 * Test hook: the fields of the last share shown (keys: notificationIcon, notificationTitle,
	 * title, titleUrl, text, url, site, siteUrl, venueName, venueDescription, silent,
	 * shareFromQQAuthSupport, platform, dialogMode, disableSSO), or null.
	 */
	public static synchronized HashMap<String, Object> getLastShare()
	{
		return lastShare;
	}

	/** Test hook: forgets the last share. */
	public static synchronized void clearLastShare()
	{
		lastShare = null;
	}

	public void setNotification(int icon, String title)
	{
		params.put("notificationIcon", icon);
		params.put("notificationTitle", title);
	}

	public void setTitle(String title)
	{
		params.put("title", title);
	}

	public void setTitleUrl(String titleUrl)
	{
		params.put("titleUrl", titleUrl);
	}

	public void setText(String text)
	{
		params.put("text", text);
	}

	public void setUrl(String url)
	{
		params.put("url", url);
	}

	public void setSite(String site)
	{
		params.put("site", site);
	}

	public void setSiteUrl(String siteUrl)
	{
		params.put("siteUrl", siteUrl);
	}

	public void setVenueName(String venueName)
	{
		params.put("venueName", venueName);
	}

	public void setVenueDescription(String venueDescription)
	{
		params.put("venueDescription", venueDescription);
	}

	public void setSilent(boolean silent)
	{
		params.put("silent", silent);
	}

	public void setShareFromQQAuthSupport(boolean support)
	{
		params.put("shareFromQQAuthSupport", support);
	}

	public void setPlatform(String platform)
	{
		params.put("platform", platform);
	}

	public void setDialogMode()
	{
		params.put("dialogMode", true);
	}

	public void disableSSOWhenAuthorize()
	{
		params.put("disableSSO", true);
	}

	public void setCallback(PlatformActionListener callback)
	{
		this.callback = callback;
	}

	/**
	 * Shows no share screen and shares nothing, unlike ShareSDK's OnekeyShare; it always reports
	 * onComplete, never onError or onCancel.
	 */
	public void show(Context context)
	{
		synchronized (OnekeyShare.class)
		{
			lastShare = new HashMap<String, Object>(params);
		}
		final PlatformActionListener l = callback;
		if (l == null)
		{
			return;
		}
		// With no platform set this gives null, where the real share screen lets the user pick
		// one.
		final Platform platform = ShareSDK.getPlatform(context, (String) params.get("platform"));
		new Handler(Looper.getMainLooper()).post(new Runnable()
		{
			@Override
			public void run()
			{
				l.onComplete(platform, Platform.ACTION_SHARE, new HashMap<String, Object>());
			}
		});
	}
}
