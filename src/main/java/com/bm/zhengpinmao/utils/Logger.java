/*
 * Wraps android.util.Log. Each level forwards only while App.getInstance().isDebug is true. The
 * flag is read on every call, so switching it takes effect immediately.
 */
package com.bm.zhengpinmao.utils;

import android.util.Log;

import com.bm.zhengpinmao.App;

public class Logger {

	public static void e(String tag, String e){
		if (App.getInstance().isDebug){
			Log.e(tag, e);
		}
	}

	public static void v(String tag, String v){
		if (App.getInstance().isDebug){
			Log.v(tag, v);
		}
	}

	public static void d(String tag, String d){
		if (App.getInstance().isDebug){
			Log.d(tag, d);
		}
	}

	public static void i(String tag, String i){
		if (App.getInstance().isDebug){
			Log.i(tag, i);
		}
	}

	public static void w(String tag, String w){
		if (App.getInstance().isDebug){
			Log.w(tag, w);
		}
	}

}
