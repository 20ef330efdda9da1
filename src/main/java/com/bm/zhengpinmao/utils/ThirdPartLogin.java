/*
 * Runs third-party sign-in through ShareSDK for WeChat, Sina Weibo and QQ, and hands the result to
 * one static callback. getInstanse must run first, because it initialises the SDK once and stores
 * the Context that the login methods use. Each login method attaches the shared listener and
 * requests the user. On success the listener fills one reused ThirdPartUser from the platform's
 * stored data and passes it on; errors only show a toast, and cancelling does nothing.
 */
package com.bm.zhengpinmao.utils;

import android.content.Context;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.bm.zhengpinmao.bean.ThirdPartUser;

import java.util.HashMap;

public class ThirdPartLogin {
    /**
     * Static, so one callback serves every caller. Setting it again replaces the previous one, and
     * while it is null a completed login is not reported.
     */
    private static onThirdPartCompleteListener mListener;

    private static ThirdPartLogin login;
    /**
     * Overwritten by every getInstanse call, so platforms are looked up with the most recently
     * passed Context.
     */
    private static Context context;

    /**
     * The same object is filled on every success, so a later login overwrites the fields an
     * earlier callback received.
     */
    private ThirdPartUser userinfo = new ThirdPartUser();

    public static void setOnThirdPartCompleteListener(onThirdPartCompleteListener listener) {
        mListener = listener;
    }

    public interface onThirdPartCompleteListener {

        void onThirdPartComplete(ThirdPartUser user);
    }

    public static ThirdPartLogin getInstanse(Context ctx) {
        context = ctx;
        if (login == null) {
            ShareSDK.initSDK(context);
            login = new ThirdPartLogin();
        }
        return login;
    }

    public void weChatLogin() {
        Platform plat = ShareSDK.getPlatform(context, Wechat.NAME);
        plat.SSOSetting(true);
        plat.setPlatformActionListener(platformActionListener);
        plat.showUser(null);
    }

    public void weiboLogin() {
        Platform plat = ShareSDK.getPlatform(context, SinaWeibo.NAME);
        plat.SSOSetting(true);
        plat.setPlatformActionListener(platformActionListener);
        plat.showUser(null);
    }

    public void QQLogin() {
        Platform plat = ShareSDK.getPlatform(context, QQ.NAME);
        plat.SSOSetting(true);
        plat.setPlatformActionListener(platformActionListener);
        plat.showUser(null);
    }


    private PlatformActionListener platformActionListener = new PlatformActionListener() {

        @Override
        public void onError(Platform platform, int action, Throwable throwable) {
            // Only a WeChat failure while fetching user info gets the install prompt; other WeChat
            // errors show nothing.
            if (platform.getName().equals(Wechat.NAME)) {
                // WeChat client is not installed
                if (action == Platform.ACTION_USER_INFOR) {
                    ToastMgr.display("请安装微信客户端", 2);
                }
            } else {
                ToastMgr.display(action + throwable.toString(), 10);
            }
        }

        @Override
        public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
            userinfo.accessToken = platform.getDb().getToken();
            userinfo.avatar = platform.getDb().getUserIcon();
            userinfo.name = platform.getDb().getUserName();
            userinfo.userId = platform.getDb().getUserId();

            if (mListener != null) {
                mListener.onThirdPartComplete(userinfo);
            }

        }

        @Override
        public void onCancel(Platform platform, int action) {
        }
    };

    public ThirdPartUser getUserInfo() {
        return userinfo;
    }

}
