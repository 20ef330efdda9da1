/*
 * Hosts the cart screen. The layout carries the cart fragment, so the three setup hooks have
 * nothing to do and are called only to keep the BaseActivity order.
 */
package com.bm.zhengpinmao.activity;

import android.os.Bundle;

import com.bm.zhengpinmao.R;

/**
 * 购物车(独立页面)，内容由布局中的ShoppingCartFragment显示；在此页面中该Fragment显示返回按钮
 */
public class ShoppingCartActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopping_cart);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
	}

	@Override
	public void init() {
	}

	@Override
	public void addListeners() {
	}
}
