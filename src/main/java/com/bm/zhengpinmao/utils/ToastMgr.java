/*
 * Shows toasts from any thread by posting to a main-thread Handler, and keeps one static Toast
 * that each new message cancels and replaces. init must run first, because context and handler are
 * null until then and display fails without them. Only the main thread touches toast, so the
 * static field needs no locking.
 */
package com.bm.zhengpinmao.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

/**
 * 全局Toast：使用App初始化的Context，可在任意线程调用，始终在主线程显示，
 * 新的提示替换正在显示的提示。
 */
public class ToastMgr {

	private static Context context;
	private static Handler handler;
	private static Toast toast;

	/**
	 * 由App在onCreate中调用
	 */
	public static void init(Context ctx) {
		context = ctx.getApplicationContext();
		handler = new Handler(Looper.getMainLooper());
	}

	/**
	 * @param text
	 *            提示内容
	 * @param duration
	 *            显示时长，同Toast(Toast.LENGTH_LONG为长，其余为短)
	 */
	public static void display(final String text, final int duration) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				if (toast != null) {
					toast.cancel();
				}
				toast = Toast.makeText(context, text, duration);
				toast.show();
			}
		});
	}

	public static void display(int resId, int duration) {
		display(context.getString(resId), duration);
	}
}
