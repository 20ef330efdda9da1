// Stand-in for ShareSDK's entry class: hands out the platform stand-ins by name.
package cn.sharesdk.framework;

import android.content.Context;

import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK
{
	/**
	 * Does nothing here, unlike ShareSDK, which starts the SDK with its app settings.
	 */
	public static void initSDK(Context context)
	{
	}

	/** A platform of the given name, or null for a name it does not know. */
	public static Platform getPlatform(Context context, String name)
	{
		if (QQ.NAME.equals(name))
		{
			return new QQ(context);
		}
		if (SinaWeibo.NAME.equals(name))
		{
			return new SinaWeibo(context);
		}
		if (Wechat.NAME.equals(name))
		{
			return new Wechat(context);
		}
		if (WechatMoments.NAME.equals(name))
		{
			return new WechatMoments(context);
		}
		return null;
	}
}
