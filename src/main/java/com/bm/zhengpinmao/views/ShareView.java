/*
 * Shows a row of four share icons and, when one is tapped, opens a one-key share through ShareSDK
 * to the matching platform with fixed text, title and links. The shadow flag given to the
 * constructor picks which of two layouts is inflated. Both layouts must contain the four icon ids,
 * because init looks them up and attaches listeners without null checks. onClick maps the tapped
 * icon to a platform name and calls showShare, which builds a fresh OnekeyShare each time. Sina
 * Weibo alone gets a toast before sharing and, through the handler, another one after success.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.utils.CustomShareFieldsPage;
import com.bm.zhengpinmao.utils.ToastMgr;

import java.util.HashMap;

public class ShareView extends LinearLayout implements View.OnClickListener
{
	/**
	 * Each icon is bound in init and forwards its clicks to onClick.
	 */
	private ImageView share_qq, share_weibo, share_wehcatp, share_wechat;

	/**
	 * Never changed in the shown code, so QQ-auth sharing is always passed to OnekeyShare as
	 * false.
	 */
	private boolean shareFromQQLogin = false;

	private boolean hasShadow;

	private Context context;

	public ShareView(Context context, AttributeSet attrs, boolean hasShadow)
	{
		super(context, attrs);
		this.context = context;
		this.hasShadow = hasShadow;
		init();
	}

	public ShareView(Context context, boolean hasShadow)
	{
		super(context);
		this.context = context;
		this.hasShadow = hasShadow;
		init();
	}

	private void init()
	{
		if (hasShadow)
		{
			LayoutInflater.from(context).inflate(R.layout.view_share, this);
		}
		else
		{
			LayoutInflater.from(context).inflate(
					R.layout.view_share_without_shadow, this);
		}

		share_qq = (ImageView) findViewById(R.id.share_qq);
		share_weibo = (ImageView) findViewById(R.id.share_weibo);
		share_wehcatp = (ImageView) findViewById(R.id.share_wehcatp);
		share_wechat = (ImageView) findViewById(R.id.share_wechat);

		share_qq.setOnClickListener(this);
		share_weibo.setOnClickListener(this);
		share_wehcatp.setOnClickListener(this);
		share_wechat.setOnClickListener(this);

		// ShareSDK is initialised on every construction, before any click can reach showShare.
		ShareSDK.initSDK(context);
	}

	@Override
	public void onClick(View v)
	{
		// Every case passes silent as true. The literal "SinaWeibo" must match the string that
		// showShare tests to decide on its toasts.
		switch (v.getId())
		{
		case R.id.share_qq:
			showShare(true, "QQ", false);
			break;
		case R.id.share_weibo:
			showShare(true, "SinaWeibo", false);
			break;
		case R.id.share_wehcatp:
			showShare(true, WechatMoments.NAME, false);
			break;
		case R.id.share_wechat:
			showShare(true, "Wechat", false);
			break;

		default:
			break;
		}
	}

	// 一键分享
	private void showShare(boolean silent, final String platform,
			boolean captureView)
	{
		if (platform.equals("SinaWeibo"))
		{
			// 分享到新浪微博时提示正在分享
			ToastMgr.display("正在分享", 2);
		}
		// A new OnekeyShare is built for each click, so no setting carries over from one share to
		// the next.
		final OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher,
				context.getString(R.string.app_name));
		oks.setTitle(context.getString(R.string.evenote_title));
		oks.setTitleUrl("http://share.example/app");

		String customText = "Hi,我正在使用正品茂APP建材商城，在这里买商品，不仅可以随便和老板砍价，砍价后还有红包送哦！你也可以通过各大应用市场搜索“正品茂”下载！！！";
		if (customText != null)
		{
			oks.setText(customText);
		}

		oks.setUrl(CustomShareFieldsPage.getString("url",
				"http://share.example/app"));
		oks.setSite(CustomShareFieldsPage.getString("site",
				context.getString(R.string.app_name)));
		oks.setSiteUrl(CustomShareFieldsPage.getString("siteUrl",
				"http://share.example/app"));
		oks.setVenueName(CustomShareFieldsPage.getString("venueName",
				"ShareSDK"));
		oks.setVenueDescription(CustomShareFieldsPage.getString(
				"venueDescription", "This is a beautiful place!"));

		oks.setSilent(silent);
		oks.setShareFromQQAuthSupport(shareFromQQLogin);

		if (platform != null)
		{
			oks.setPlatform(platform);
		}

		// 令编辑页面显示为Dialog模式
		oks.setDialogMode();

		// 在自动授权时可以禁用SSO方式
		oks.disableSSOWhenAuthorize();

		oks.setCallback(new PlatformActionListener()
		{
			/**
			 * 取消时触发
			 */
			public void onCancel(Platform arg0, int arg1)
			{

				System.out.println("onCancel");
			}

			/**
			 * 成功时触发
			 * */
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2)
			{

				System.out.println("onComplete");
				// The toast runnable is posted through handler. That handler was created on the
				// thread that constructed the view, so the toast runs on that thread's looper even
				// if onComplete is called from another thread.
				if (platform.equals("SinaWeibo"))
				{
					// 分享到新浪微博成功后提示
					handler.post(runnable);
				}
			}

			/**
			 * 出现异常时触发
			 * */
			public void onError(Platform arg0, int arg1, Throwable arg2)
			{

				System.out.println("onError" + arg1);
				arg2.printStackTrace();
			}

		});

		oks.show(context);
	}

	// Runnable实例
	Runnable runnable = new Runnable()
	{
		@Override
		public void run()
		{
			ToastMgr.display("分享成功", 2);
		}
	};
	// Handler实例
	private Handler handler = new Handler();

}
