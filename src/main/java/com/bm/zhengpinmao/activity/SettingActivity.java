/*
 * Settings screen offering a version check, feedback, an about page, a share panel toggle and
 * logout. The version check posts the installed versionName to Urls.CHECKVERSION_URL. Status "1"
 * means a download URL came back; the user is offered it in a dialog and, on confirm, it is queued
 * with DownloadManager. Logout finishes every activity tracked by AppManager, clears stored
 * personal info and starts MainActivity again.
 */
package com.bm.zhengpinmao.activity;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.AppManager;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.UpdateVersionBroadCast;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.ShareView;

import java.util.HashMap;
import com.bm.zhengpinmao.utils.constant.Urls;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private NavigationBar navbar; // 导航栏
	private LinearLayout ll_parent;
	private RelativeLayout rl_setting1;// 版本检查
	private RelativeLayout rl_setting2;// 意见反馈
	private RelativeLayout rl_setting3;// 关于我们
	private RelativeLayout rl_setting4;// 分享管理
	private Button btn_logout;// 注销
	private ImageView iv_share;
	private ShareView sv_share;
	/**
	 * true means the share panel is hidden and the next tap shows it.
	 */
	private boolean toggle = true;
	private String versionUrl;//版本下载地址
	private CommonDialog dialog;
	LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		findViews();
		init();
		addListeners();
		// Created after the listeners are set, which works because it is only used once a click
		// happens.
		loadingDialog = new LoadingDialog(this, "正在检查版本更新");
	}

	@Override
	public void findViews() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		rl_setting1 = (RelativeLayout) findViewById(R.id.rl_setting1);
		rl_setting2 = (RelativeLayout) findViewById(R.id.rl_setting2);
		rl_setting3 = (RelativeLayout) findViewById(R.id.rl_setting3);
		rl_setting4 = (RelativeLayout) findViewById(R.id.rl_setting4);
		btn_logout = (Button) findViewById(R.id.btn_logout);
		iv_share = (ImageView) findViewById(R.id.iv_share);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
	}

	@Override
	public void init() {
		navbar.setTitle(R.string.setting);
		// Shown when the check reports no update; showAppUpdateDialog later replaces this field
		// with the update dialog.
		dialog = new CommonDialog(this, "提示", "当前版本已为最新", 1);
		// 用户是否登录
		String userId = SharedPreferencesHelper.getInstance(this).getUserID();
		// The logout button appears only when a non-empty user ID is stored.
		if (userId != null && userId.length() > 0)
			btn_logout.setVisibility(View.VISIBLE);
		else
			btn_logout.setVisibility(View.GONE);

	}

	@Override
	public void addListeners() {
		rl_setting1.setOnClickListener(this);
		rl_setting2.setOnClickListener(this);
		rl_setting3.setOnClickListener(this);
		rl_setting4.setOnClickListener(this);
		btn_logout.setOnClickListener(this);
	}

	@SuppressLint("NewApi")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_setting1:
			loadingDialog.show();
			String URL=Urls.CHECKVERSION_URL;
			HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>(this,false);
			HashMap<String, String> params = new HashMap<String, String>();
			// The version name is sent under the key "versionCode".
			params.put("versionCode", getVersionNameNum());
			System.out.println("versionCode"+getVersionNameNum());
			request.HttpVolleyRequestPost(URL, params, BaseData.class, null,listener(), errorListener());
			break;
		case R.id.rl_setting2: // 意见反馈
			Intent intent2 = new Intent(this, AdviseActivity.class);
			startActivity(intent2);
			break;
		case R.id.rl_setting3: // 关于我们
			Intent intent3 = new Intent(this, UserProtocolActivity.class);
			intent3.putExtra("title", "关于我们");
			startActivity(intent3);
			break;
		case R.id.rl_setting4: // 分享
			showShareBtns();
			break;
		case R.id.btn_logout: // 注销
			// Order matters: the old activity stack is finished and the login data cleared before
			// MainActivity starts.
			AppManager.getAppManager().finishAllActivity();
			SharedPreferencesHelper.getInstance(this).deletePersonalInfo();
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			ToastMgr.display("注销成功", 2);
			break;
		default:
			break;
		}
	}


	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadingDialog.dismiss();
				showToast("网络不通,无法检查版本~");
			}
		};
	}

	private Response.Listener<BaseData> listener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				if (response.status.equals("1")) {
					loadingDialog.dismiss();
					// Any status other than "1" is treated as already up to date.
					versionUrl=response.data.versionUrl;
					System.out.println("versionURL"+versionUrl);
					showAppUpdateDialog(versionUrl);
				} else {
					loadingDialog.dismiss();
					dialog.show();
				}
			}
		};
	}

	private void showShareBtns() {
		// The share panel is created once, on first use, and appended to ll_parent; later taps
		// only change its visibility.
		if (sv_share == null) {
			sv_share = new ShareView(this, false);
			ll_parent.addView(sv_share, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		if (toggle) {
			iv_share.setImageResource(R.drawable.setting_down);
			sv_share.setVisibility(View.VISIBLE);
		} else {
			iv_share.setImageResource(R.drawable.setting_arrow);
			sv_share.setVisibility(View.GONE);
		}
		// Flips the state so taps alternate: show, hide, show.
		toggle = toggle ? false : true;
	}
	/*获取软件版本名称*/
	public String getVersionNameNum() { 
		/**
		 * 返回版本名
		 */
		String versionName="";
		// Returns an empty string if the package lookup fails.
		try {
			PackageManager packageManager = getPackageManager();
			PackageInfo packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			 versionName = packInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionName;
	}
	/* Check the new version */
	private void showAppUpdateDialog(final String appLoaderUrl) {
		// Type 2 builds a dialog with a positive button, labelled "更新" here; confirming it closes
		// the dialog and starts the download.
		dialog = new CommonDialog(this, "提示", "发现最新版本", 2);
		dialog.show();
		dialog.setpositext("更新");
		dialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog.dismiss();
				Toast.makeText(SettingActivity.this, "已添加到下载任务..", Toast.LENGTH_SHORT).show();
				startAppUpdate(appLoaderUrl);
			}
		});
	}

	/* Start the update */
	@SuppressLint("NewApi")
	public void startAppUpdate(String appLoaderUrl) {
		try {
			String serviceString = Context.DOWNLOAD_SERVICE;// 初始化下载服务
			DownloadManager downloadManager = (DownloadManager) getSystemService(serviceString);
			Uri uri = Uri.parse(appLoaderUrl);

			// 初始化下载任务的相关配置
			DownloadManager.Request request = new DownloadManager.Request(uri);
			request.setTitle("正品茂");
			// 设置下载到哪一个文件夹
			request.setDestinationInExternalPublicDir(android.os.Environment.DIRECTORY_DOWNLOADS, "ZhengPinMao/ZhengPinMao.apk");
			request.setDescription("全新版本,重磅归来");
			// Allows the download over either Wi-Fi or mobile data.
			request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE);
			request.allowScanningByMediaScanner();
			// 开始下载
			downloadManager.enqueue(request);
			// Add the broadCast receiver
			registerReceiver(new UpdateVersionBroadCast(this), new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));

		} catch (Exception e) {
			// Any failure, such as a URL that cannot be parsed, is only logged, after the "added
			// to downloads" toast has already been shown.
			e.printStackTrace();
		}
	}
}
