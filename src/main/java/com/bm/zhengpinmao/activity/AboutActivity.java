/*
 * Shows a fixed about screen: onCreate inflates the layout, then runs findViews, init and
 * addListeners in that order, so the views exist before init fills them.
 */
package com.bm.zhengpinmao.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.views.NavigationBar;

public class AboutActivity extends BaseActivity{
	private TextView tv_about;
	private NavigationBar navbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navbar=(NavigationBar) findViewById(R.id.navbar);
		tv_about=(TextView) findViewById(R.id.tv_about);
	}

	@Override
	public void init() {
		navbar.setTitle("关于我们");
		// The body text is loaded from the user_protocol string resource.
		tv_about.setText(R.string.user_protocol);
	}

	@Override
	public void addListeners() {
	}

}
