package com.bm.zhengpinmao.utils;

import com.bm.zhengpinmao.App;

public class Logger {

	public static void e(String tag, String e){
		if (App.getInstance().isDebug){
			Logger.e(tag, e);
		}
	}

	public static void v(String tag, String v){
		if (App.getInstance().isDebug){
			Logger.v(tag, v);
		}
	}

	public static void d(String tag, String d){
		if (App.getInstance().isDebug){
			Logger.d(tag, d);
		}
	}

	public static void i(String tag, String i){
		if (App.getInstance().isDebug){
			Logger.i(tag, i);
		}
	}

	public static void w(String tag, String w){
		if (App.getInstance().isDebug){
			Logger.w(tag, w);
		}
	}

}
