/*
 * Shows the service agreement: the title comes from the launching intent's "title" extra, the body
 * is the bundled agree.html asset loaded into a WebView, and the back control finishes the
 * activity. onCreate calls findViews before init and addListeners, which both use the bound views.
 */
package com.bm.zhengpinmao.activity;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.R;

/**
 * 服务协议
 */
public class UserProtocolActivity extends BaseActivity {

	private LinearLayout ll_back_operate;// 返回按钮控件
	TextView tv_top_title;// 标题
	private WebView wv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_protocol);
		findViews();
		init();
		addListeners();
	}

	/**
	 * 绑定控件
	 */
	@Override
	public void findViews() {
		ll_back_operate = (LinearLayout) findViewById(R.id.ll_back_operate);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		wv = (WebView) findViewById(R.id.wv);

	}

	@Override
	public void init() {
		// A missing extra gives null, which leaves the title blank.
		tv_top_title.setText(getIntent().getStringExtra("title"));
		
		wv.loadUrl("file:///android_asset/agree.html");

	}

	@Override
	public void addListeners() {
		ll_back_operate.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
