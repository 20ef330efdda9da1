/*
 * Opens a web page in an embedded WebView, taking the title and address from the intent extras. A
 * progress bar tracks the loading and disappears once the page reports full progress.
 */
package com.bm.zhengpinmao.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.views.NavigationBar;

/**
 * 网页(广告链接)：标题取自"title"，地址取自"url"
 */
public class WebActivity extends BaseActivity {
	private NavigationBar navi;
	private ProgressBar progress;
	private WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navi = (NavigationBar) findViewById(R.id.navi);
		progress = (ProgressBar) findViewById(R.id.progress);
		web = (WebView) findViewById(R.id.web);
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init() {
		navi.setTitle(getIntent().getStringExtra("title"));
		// Scripts on the loaded page run only because of this setting.
		web.getSettings().setJavaScriptEnabled(true);
		web.loadUrl(getIntent().getStringExtra("url"));
	}

	@Override
	public void addListeners() {
		// 页面内的链接仍在本页打开
		web.setWebViewClient(new WebViewClient());
		web.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				progress.setProgress(newProgress);
				// The bar stays visible while loading and hides at 100: a page at 45 shows the bar
				// at 45, and a page at 100 hides it.
				progress.setVisibility(newProgress < 100 ? View.VISIBLE : View.GONE);
			}
		});
	}
}
