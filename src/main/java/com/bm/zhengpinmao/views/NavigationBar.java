/*
 * Title bar that inflates one shared layout into itself and offers show and hide methods for its
 * optional controls: back, location, ask-to-buy, cart and share, cart delete and select-all,
 * address delete and edit, a sort menu and a search box. initBar runs in every constructor and
 * fills the view fields that all other methods dereference. Until setBackListener replaces it, the
 * back button finishes the hosting activity. Some methods hide a single child (select-all, edit,
 * cart icon), and the matching show methods only change the parent group, so those children stay
 * hidden on the same bar.
 */
package com.bm.zhengpinmao.views;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.utils.ToastMgr;

import java.util.List;

public class NavigationBar extends FrameLayout {

	/**
	 * Used for inflation, for finishing the host in the default back handler, and for building the
	 * sort menu.
	 */
	private Context mContext;
	private TextView title; // 标题视图
	private LinearLayout back; // 返回按钮
	private LinearLayout location; // 定位按钮
	private LinearLayout askToBuy; // 求购按钮
	private LinearLayout product_detail; // 详情按钮：包含购物车与分享
	private LinearLayout ll_cart; // 包含删除 、全选按钮
	private LinearLayout ll_address; // 删除、编辑
	private ImageView card, more, iv_cart_delete, iv_address_delete, iv_sort, iv_nav_search; // 购物车、分享、删除
	private TextView tv_cart_selectall, tv_address_alter; // 全选、编辑
	private RelativeLayout rl_nav_search;
	private EditText et_nav_search;

	private SortMenu sortMenu;

	public NavigationBar(Context context) {
		super(context);
		this.mContext = context;
		initBar();
	}

	public NavigationBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		initBar();
	}

	public NavigationBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initBar();
	}

	private void initBar() {
		// Inflating with this as root attaches the layout's views directly under this FrameLayout,
		// so the findViewById calls below search them.
		LayoutInflater.from(mContext).inflate(R.layout.common_title_layout, this);
		title = (TextView) findViewById(R.id.tv_top_title);
		back = (LinearLayout) findViewById(R.id.ll_back_operate);
		location = (LinearLayout) findViewById(R.id.ll_location);
		askToBuy = (LinearLayout) findViewById(R.id.ll_ask_to_buy);
		product_detail = (LinearLayout) findViewById(R.id.product_detail);
		card = (ImageView) findViewById(R.id.product_detail_card);
		more = (ImageView) findViewById(R.id.product_detail_more);
		ll_cart = (LinearLayout) findViewById(R.id.ll_cart);
		iv_cart_delete = (ImageView) findViewById(R.id.iv_cart_delete);
		tv_cart_selectall = (TextView) findViewById(R.id.tv_cart_selectall);
		ll_address = (LinearLayout) findViewById(R.id.ll_address);
		iv_address_delete = (ImageView) findViewById(R.id.iv_address_delete);
		tv_address_alter = (TextView) findViewById(R.id.tv_address_alter);
		iv_sort = (ImageView) findViewById(R.id.iv_sort);
		
		rl_nav_search = (RelativeLayout) findViewById(R.id.rl_nav_search);
		et_nav_search = (EditText) findViewById(R.id.et_nav_search);
		iv_nav_search = (ImageView) findViewById(R.id.iv_nav_search);

		setListener();
	}

	/**
	 * Casts the context to Activity, so a bar built with any other Context throws
	 * ClassCastException on a back click unless setBackListener has replaced this listener.
	 */
	private OnClickListener defaltListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			((Activity) mContext).finish();
		}
	};

	private void setListener() {
		back.setOnClickListener(defaltListener);
	}

	/**
	 * 设置返回按钮监听器
	 * 
	 * @param listener
	 */
	public void setBackListener(OnClickListener listener) {
		// A view holds one click listener, so this replaces the default finish handler.
		back.setOnClickListener(listener);
	}

	/**
	 * 设置标题
	 * 
	 * @param _title
	 */
	public void setTitle(String _title) {
		title.setText(_title);
	}

	/**
	 * 设置标题
	 * 
	 * @param _resId
	 */
	public void setTitle(int _resId) {
		title.setText(_resId);
	}

	/**
	 * 显示返回按钮
	 */
	public void showBackButton() {
		back.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏返回按钮
	 */
	public void hideBackButton() {
		back.setVisibility(View.GONE);
	}

	/**
	 * 显示定位选择按钮 并设置点击事件
	 * 
	 * @param listener
	 */
	public void showLocationButton(OnClickListener listener) {
		location.setVisibility(View.VISIBLE);
		location.setOnClickListener(listener);
	}
	
	public void setLocateCity(String cityName) {
		location.setVisibility(View.VISIBLE);
		// Relies on the location group's second child being a TextView; the group becomes visible
		// even if no click listener was ever set.
		TextView cityname = (TextView) location.getChildAt(1);
		cityname.setText(cityName);
	}

	/**
	 * 隐藏定位按钮
	 */
	public void hideLocationButton() {
		location.setVisibility(View.GONE);
	}

	/**
	 * 显示求购按钮 并设置点击事件
	 * 
	 * @param listener
	 */
	public void showAskToBuyButton(OnClickListener listener) {
		askToBuy.setVisibility(View.VISIBLE);
		askToBuy.setOnClickListener(listener);
	}

	/**
	 * 隐藏求购按钮
	 */
	public void hideAskToBuyButton() {
		askToBuy.setVisibility(View.GONE);
	}

	/**
	 * 显示购物车按钮和分享按钮
	 */
	public void showProductDetailButtons() {
		product_detail.setVisibility(View.VISIBLE);
	}

	/**
	 * 显示购物车按钮和分享按钮 并设置点击事件
	 * 
	 * @param cardListener
	 *            购物车按钮点击事件
	 * @param moreListener
	 *            分享按钮点击事件
	 */
	public void showProductDetailButtons(OnClickListener cardListener, OnClickListener moreListener) {
		product_detail.setVisibility(View.VISIBLE);
		card.setOnClickListener(cardListener);
		more.setOnClickListener(moreListener);
	}

	/**
	 * 购物车顶部的右侧按钮 即删除和全选按钮显示
	 */
	public void showCartButtons(OnClickListener deleteListener, OnClickListener selectListener) {
		ll_cart.setVisibility(View.VISIBLE);
		iv_cart_delete.setOnClickListener(deleteListener);
		tv_cart_selectall.setOnClickListener(selectListener);
	}

	/**
	 * 购物车顶部的右侧按钮 仅显示删除按钮 隐藏全选按钮
	 */
	public void showCartButtons(OnClickListener deleteListener) {
		ll_cart.setVisibility(View.VISIBLE);
		// Select-all is hidden here, and the two-listener overload does not make it visible again.
		tv_cart_selectall.setVisibility(View.GONE);
		iv_cart_delete.setOnClickListener(deleteListener);
	}

	/**
	 * 隐藏删除与全选按钮
	 */
	
	public void hideCartButtons() {
		ll_cart.setVisibility(View.GONE);
	}

	/**
	 * 编辑、删除按钮显示
	 */
	public void showAddressButtons(OnClickListener deleteListener, OnClickListener alterListener) {
		ll_address.setVisibility(View.VISIBLE);
		iv_address_delete.setOnClickListener(deleteListener);
		tv_address_alter.setOnClickListener(alterListener);
	}

	public void showDeleteButtons(OnClickListener deleteListener){
		ll_address.setVisibility(View.VISIBLE);
		iv_address_delete.setOnClickListener(deleteListener);
		// The edit button is hidden here, and showAddressButtons does not make it visible again.
		tv_address_alter.setVisibility(View.GONE);
	}
	
	/**
	 * 隐藏编辑与删除按钮
	 */
	
	public void hideAddressButtons() {
		ll_address.setVisibility(View.GONE);
	}

	/**
	 * 设置最右侧图标属性 隐藏购物车
	 * 
	 * @param drawableid
	 * @param rightbuttonListener
	 */
	public void setHomeRightButtons(int drawableid, OnClickListener rightbuttonListener) {
		// Reuses the share slot as a generic right-side button: back and the cart icon are hidden,
		// and the share icon takes the given drawable and listener.
		this.hideBackButton();
		this.product_detail.setVisibility(View.VISIBLE);
		this.card.setVisibility(View.GONE);
		this.more.setImageResource(drawableid);
		this.more.setOnClickListener(rightbuttonListener);
	}

	/**
	 * 隐藏购物车与分享按钮
	 */
	
	public void hideProductDetailButtons() {
		product_detail.setVisibility(View.GONE);
	}

	/**
	 * 设置主页面顶部控件
	 */
	public void setHomePageButtons(OnClickListener locationListener, OnClickListener askToBuyListener) {
		this.hideBackButton();
		// The title becomes the app name resource, overriding any earlier setTitle.
		this.setTitle(R.string.app_name);
		showLocationButton(locationListener);
		showAskToBuyButton(askToBuyListener);
	}
	
	/**
	 * 根据当前页的数据源 筛选数据
	 * @param selectedItem 当前被选中的条目
	 * @param data
	 * @param listener
	 */
	public void showSortBtn(final int selectedItem, final List<String> data, final SortMenu.OnSortItemClickedListener listener){
		iv_sort.setVisibility(View.VISIBLE);
		iv_sort.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The menu is built only while sortMenu is null, so after the first click the
				// arguments of any later showSortBtn call are ignored and only show() runs.
				if(sortMenu == null){
					sortMenu = new SortMenu(mContext, iv_sort, 0);
					sortMenu.setSelectedItem(selectedItem);
					sortMenu.setOnSortItemClickedListener(listener);
					// With a null list, setData is skipped.
					if(data != null){
						sortMenu.setData(data);
					}
				}
				sortMenu.show();
			}
		});
	}
	
	/**
	 * 显示搜索框
	 * @param listener
	 */
	public void showSearchBar(OnClickListener listener){
		rl_nav_search.setVisibility(View.VISIBLE);
		iv_nav_search.setOnClickListener(listener);
	}
	
	public String search(){
		// Trimmed, so input made only of whitespace counts as empty.
		String key = et_nav_search.getText().toString().trim();
		if(key == null || key.length() <= 0){
			ToastMgr.display("请输入查询关键字", 2);
			// Null rather than an empty string tells callers there is nothing to search; the toast
			// has already told the user.
			key = null;
		}
		return key;
	}
	
	/**
	 * 去掉筛选菜单按钮
	 */
	public void hideSortBtn(){
		iv_sort.setVisibility(View.GONE);
	}
	
	/**
	 * 获取弹出式筛选菜单实例
	 * @return
	 */
	public SortMenu getSortMenu(){
		// Null until the sort button has been clicked once, because the menu is created lazily
		// there.
		return sortMenu;
	}
	
	/**
	 * 重新设置筛选菜单数据源
	 * @param data
	 */
	public void setSortMenuData(List<String> data){
		// Requires the sort button to have been clicked at least once; before that, sortMenu is
		// null here.
		sortMenu.setData(data);
	}
}
