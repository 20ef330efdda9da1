/*
 * Base for every screen: onCreate sets up the shared handler and loading dialog and registers the
 * activity with AppManager, and onDestroy unregisters it before the framework's own teardown.
 */
package com.bm.zhengpinmao.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.bm.zhengpinmao.AppManager;
import com.bm.zhengpinmao.views.LoadingDialog;

/**
 * 所有Activity的基类。子类在onCreate中setContentView后自行依次调用findViews、init、addListeners。
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Handler mHandler;

	protected Activity mActivity;

	protected LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mActivity = this;
		mHandler = new Handler();
		loadingDialog = new LoadingDialog(this);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	protected void onDestroy() {
		// Removed before super.onDestroy so the stack no longer holds an activity that is being
		// torn down.
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

	/**
	 * 查找控件
	 */
	public abstract void findViews();

	/**
	 * 初始化数据
	 */
	public abstract void init();

	/**
	 * 设置监听
	 */
	public abstract void addListeners();

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}
}
