/*
 * Displays a product's detail page, with its HTML description in a WebView and a grid of other
 * products below it. The product and the list of others come from intent extras, read once during
 * init. The navigation bar's cart and more buttons and the two entries of the lazily built
 * drop-down menu all go through the single onClick handler. The share entry opens a second popup
 * at the bottom of the screen, and tapping a grid item opens another product detail screen.
 */
package com.bm.zhengpinmao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.zhengpinmao.AppManager;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.OtherProductsAdapter;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.NoScrollingGridView;
import com.bm.zhengpinmao.views.ShareView;

import java.util.List;

/**
 * 网页显示商品详情
 * 
 */
public class WebDetailActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private NavigationBar navbar;
	private WebView web;
	private NoScrollingGridView gv_other;
	private TextView tv_loading;
	private LinearLayout ll_parent;

	private Product product;
	/**
	 * Backs the grid and is indexed by grid position in onItemClick, so it must be the same list
	 * handed to the adapter.
	 */
	private List<Product> others;

	/**
	 * Menu content view, inflated on first use and kept, so the menu and its listeners are built
	 * only once.
	 */
	private View more;
	private PopupWindow menu;
	private PopupWindow shareMenu;
	private ShareView share;
	private TextView tv_homepage, tv_share;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web_detail);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		web = (WebView) findViewById(R.id.wv_detail);
		gv_other = (NoScrollingGridView) findViewById(R.id.gv_other);
		tv_loading = (TextView) findViewById(R.id.tv_loading);
		ll_parent = (LinearLayout) findViewById(R.id.ll_parent);
	}

	@Override
	public void init() {
		// Both navigation bar buttons are handled by this activity's onClick.
		navbar.showProductDetailButtons(this, this);
		navbar.setTitle("");
		getData();
	}

	private void getData() {
		Intent intent = getIntent();
		product = (Product) intent.getSerializableExtra("PRODUCT");
		others = (List<Product>) intent.getSerializableExtra("OTHERS");
		setData();
	}

	private void setData() {
		// A null or empty description, or the literal text "NULL", counts as missing; the
		// placeholder text is then shown and the WebView hidden.
		if (product.description != null && product.description.length() > 0
				&& !product.description.equals("NULL")) {
			// The description markup is loaded directly as UTF-8 text/html rather than fetched
			// from a URL.
			web.loadDataWithBaseURL("", product.description, "text/html", "utf-8", "");
			tv_loading.setVisibility(View.GONE);
		} else {
			tv_loading.setVisibility(View.VISIBLE);
			web.setVisibility(View.GONE);
		}
		OtherProductsAdapter adapter = new OtherProductsAdapter(this, others);
		gv_other.setAdapter(adapter);
	}

	@Override
	public void addListeners() {
		gv_other.setOnItemClickListener(this);
	}

	@SuppressLint("InflateParams")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.product_detail_card:
			Intent intent = new Intent(this, ShoppingCartActivity.class);
			startActivity(intent);
			break;
		case R.id.product_detail_more:
			if (more == null) {
				more = LayoutInflater.from(this).inflate(R.layout.view_detail_menu, null);
				tv_homepage = (TextView) more.findViewById(R.id.tv_homepage);
				tv_share = (TextView) more.findViewById(R.id.tv_share);
				// The menu entries share this handler, which is why their ids appear as cases in
				// the switch below.
				tv_homepage.setOnClickListener(this);
				tv_share.setOnClickListener(this);
			}
			if (menu == null) {
				menu = new PopupWindow(more, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
				menu.setFocusable(true);
				menu.setOutsideTouchable(true);
				// A background drawable is needed for outside touches and the back key to dismiss
				// the popup on older platform versions.
				menu.setBackgroundDrawable(new BitmapDrawable());
				menu.update();
			}
			menu.showAsDropDown(navbar);
			break;
		case R.id.tv_homepage:
			// menu is always non-null here, since this entry exists only inside it.
			menu.dismiss();
			// Clears the activity stack before starting the main screen, so the back key does not
			// return to this product.
			AppManager.getAppManager().finishAllActivity();
			startActivity(new Intent(getApplicationContext(), MainActivity.class));
			break;
		case R.id.tv_share:
			menu.dismiss();
			if (share == null) {
				share = new ShareView(this, true);
			}
			if (shareMenu == null) {
				shareMenu = new PopupWindow(share, LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				shareMenu.setFocusable(true);
				shareMenu.setOutsideTouchable(true);
				shareMenu.setBackgroundDrawable(new BitmapDrawable());
				shareMenu.update();
			}
			// Anchored to the root layout at the bottom edge, unlike the menu, which drops down
			// below the navigation bar.
			shareMenu.showAtLocation(ll_parent, Gravity.BOTTOM, 0, 0);
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(this, ProductDetailActivity.class);
		// Only the product id is passed under "PRODUCT", not the Product object this screen itself
		// reads from that key.
		intent.putExtra("PRODUCT", others.get(position).id);
		startActivity(intent);
	}
}
