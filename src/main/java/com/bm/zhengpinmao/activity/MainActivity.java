/*
 * Hosts the app's four bottom tabs (home, category, cart, mine) and switches the content area
 * through a FragmentController bound to realtabcontent. A tap goes through onClick, which ignores
 * the tab already shown, and then through changeCurrentClickState. That method clears the previous
 * tab's selected state by its index, selects the new tab and hands the fragment class, tag and
 * bundle to the controller. Other code can call changeToCategoryFragment, changeToMineFragment and
 * the bubble methods directly. Back is intercepted so the app exits only on a second press within
 * two seconds.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bm.zhengpinmao.AppManager;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.fragment.CategoryFragment;
import com.bm.zhengpinmao.fragment.FragmentController;
import com.bm.zhengpinmao.fragment.HomePageFragment;
import com.bm.zhengpinmao.fragment.MineFragment;
import com.bm.zhengpinmao.fragment.ShoppingCartFragment;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.Tools;

public class MainActivity extends BaseActivity implements View.OnClickListener {
	// 菜单按钮Layout
	private LinearLayout mLayoutMenuHomepage = null;
	private LinearLayout mLayoutMenuCategory = null;
	private LinearLayout mLayoutMenuShoppingCart = null;
	private RelativeLayout mLayoutMenuMine = null;

	// 记录当前点击的布局
	private ViewGroup mCurrentLayout = null;
	/**
	 * Index of the tab shown, from 0 (home) to 3 (mine); it must match mCurrentLayout, because
	 * changeCurrentClickState uses it to find which layout to deselect.
	 */
	private int mPositionIndex = 0;
	private int mPrePositionIndex = -1;
	/**
	 * Holds the tag last passed to the controller; it stays empty until the first tab change,
	 * because init loads the home fragment without setting it.
	 */
	public String currentShowFragment = "";

	// 气泡显示
	private TextView mBubble;

	// Fragment控制器
	private FragmentController mFragmentController;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no city kept yet (the first launch), the city picker opens first and then opens this.
		if (Tools.isNull(SharedPreferencesHelper.getInstance(this).getLocation())) {
			startActivity(new Intent(this, SelectCityActivity.class).putExtra("isStartUp", true));
			finish();
			return;
		}
		setContentView(R.layout.activity_main);
		findViews();
		init();
		addListeners();
	}

	/**
	 * 查找UI
	 */
	@Override
	public void findViews() {
		// 查找Fragment UI
		mLayoutMenuHomepage = (LinearLayout) findViewById(R.id.ll_menu_homepage);
		mLayoutMenuCategory = (LinearLayout) findViewById(R.id.ll_menu_products);
		mLayoutMenuShoppingCart = (LinearLayout) findViewById(R.id.ll_menu_news);
		mLayoutMenuMine = (RelativeLayout) findViewById(R.id.ll_menu_mine);

		// 查找气泡
		mBubble = (TextView) findViewById(R.id.main_bubble);
	}

	/**
	 * 初始化
	 */
	@Override
	public void init() {
		// Home starts selected, matching the initial mPositionIndex of 0.
		mCurrentLayout = mLayoutMenuHomepage;
		mCurrentLayout.setSelected(true);

		// Controller
		mFragmentController = new FragmentController(getSupportFragmentManager(), R.id.realtabcontent);

		// 加载第一个Fragment
		mFragmentController.add(HomePageFragment.class, "homepage", null);
		Log.v("xsj", "11111111");
	}

	/**
	 * 添加各类Listener
	 */
	@Override
	public void addListeners() {
		mLayoutMenuHomepage.setOnClickListener(this);
		mLayoutMenuCategory.setOnClickListener(this);
		mLayoutMenuShoppingCart.setOnClickListener(this);
		mLayoutMenuMine.setOnClickListener(this);
	}

	/**
	 * 点击事件监听
	 */
	@Override
	public void onClick(View v) {
		// 如果当前界面不是点击的界面，才进行跳转操作
		if (mCurrentLayout != v) {
			switch (v.getId()) {
			case R.id.ll_menu_homepage:
				changeCurrentClickState(0, mLayoutMenuHomepage, HomePageFragment.class, "homepage", null);
				break;
			case R.id.ll_menu_products:
				changeCurrentClickState(1, mLayoutMenuCategory, CategoryFragment.class, "category", null);
				break;
			case R.id.ll_menu_news:
				changeCurrentClickState(2, mLayoutMenuShoppingCart, ShoppingCartFragment.class, "shoppingcart", null);
				break;
			case R.id.ll_menu_mine:
				// With no stored user ID the mine tab opens with no bundle; otherwise the ID is
				// passed under "ID".
				if (Tools.isNull(SharedPreferencesHelper.getInstance(this).getUserID())) {
					changeCurrentClickState(3, mLayoutMenuMine, MineFragment.class, "mine", null);
				} else {
					changeToMineFragment(SharedPreferencesHelper.getInstance(this).getUserID());
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 改变当前布局控件状态
	 * 
	 * @param positionIndex
	 * @param layout
	 * @param clazz
	 * @param tag
	 * @param bundle
	 */
	private void changeCurrentClickState(int positionIndex, ViewGroup layout, Class<? extends Fragment> clazz,
			String tag, Bundle bundle) {
		// mPrePositionIndex is set only here; for example, moving from cart (2) to mine (3)
		// deselects mLayoutMenuShoppingCart and then selects mLayoutMenuMine.
		mPrePositionIndex = mPositionIndex;

		// 按钮状态复位
		switch (mPrePositionIndex) {
		case 0:
			mLayoutMenuHomepage.setSelected(false);
			break;
		case 1:
			mLayoutMenuCategory.setSelected(false);
			break;
		case 2:
			mLayoutMenuShoppingCart.setSelected(false);
			break;
		case 3:
			mLayoutMenuMine.setSelected(false);
			break;
		}
		mPositionIndex = positionIndex;
		mCurrentLayout = layout;
		mCurrentLayout.setSelected(true);
		// 加载Fragment
		mFragmentController.add(clazz, tag, bundle);
		// 记录当前加载的Fragment
		currentShowFragment = tag;
	}

	private boolean isBackPressed = false; // 是否点击了Back键

	/**
	 * 双击返回按钮退出程序
	 */
	private void doublePressBackToast() {
		// The first press sets the flag and shows a hint; a press while the flag is still set
		// exits through AppManager.
		if (!isBackPressed) {
			isBackPressed = true;
			Toast.makeText(this, "再次点击返回退出程序", Toast.LENGTH_SHORT).show();
		} else {
			AppManager.getAppManager().appExit();
		}

		// 2秒后重置为 false
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				isBackPressed = false;
			}
		}, 2000);
	}

	/**
	 * 重写onKeyUp
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			doublePressBackToast();
			// Returning true consumes the back key, so the default handling that would finish the
			// activity does not run.
			return true;
		} else {
			return super.onKeyUp(keyCode, event);
		}
	}

	/**
	 * 显示气泡
	 * 
	 * @param num
	 */
	public void showMessageBubble(int num) {
		// The count is shown as text, so 3 becomes "3"; a count of 0 still shows "0", and only
		// hideMessageBubble hides the bubble.
		mBubble.setText(num + "");
		mBubble.setVisibility(View.VISIBLE);
	}

	/**
	 * 隐藏气泡
	 */
	public void hideMessageBubble() {
		mBubble.setVisibility(View.GONE);
	}

	/**
	 * 转到产品Fragment
	 * 
	 * @param type
	 */
	public void changeToCategoryFragment(int type) {
		// Unlike onClick, this skips the same-tab check, so a call made while the category tab is
		// shown still passes a new bundle carrying "TYPE" to the controller.
		Bundle bundle = new Bundle();
		bundle.putInt("TYPE", type);
		changeCurrentClickState(1, mLayoutMenuCategory, CategoryFragment.class, "category", bundle);
	}
	public void changeToMineFragment(String id) {
		// onClick also reaches this when a user ID is stored; like the category method, it skips
		// the same-tab check.
		Bundle bundle = new Bundle();
		bundle.putString("ID", id);
		System.out.println("fragment id:"+id);
		changeCurrentClickState(3, mLayoutMenuMine, MineFragment.class, "mine", bundle);
	}
}
