/*
 * Switches the main tab fragments inside one container. Each add hides the fragment shown last,
 * then shows the one stored under the tag or creates it. mCurrentFragment remembers what to hide
 * on the next call.
 */
package com.bm.zhengpinmao.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

/**
 * 主页Tab的Fragment切换：按tag显示对应Fragment并隐藏当前的Fragment。
 * 已添加的Fragment只隐藏不销毁(首页的视图保持不变)；传入Bundle时重新创建该Fragment，使其读到新的参数。
 */
public class FragmentController {

	private FragmentManager mFragmentManager;
	private int mContainerId;
	private Fragment mCurrentFragment;

	public FragmentController(FragmentManager fragmentManager, int containerId) {
		this.mFragmentManager = fragmentManager;
		this.mContainerId = containerId;
	}

	/**
	 * 显示tag对应的Fragment，没有时创建clazz的实例并以args为参数添加
	 */
	public void add(Class<? extends Fragment> clazz, String tag, Bundle args) {
		FragmentTransaction ft = mFragmentManager.beginTransaction();
		if (mCurrentFragment != null) {
			ft.hide(mCurrentFragment);
		}
		Fragment fragment = mFragmentManager.findFragmentByTag(tag);
		// With new arguments, the old instance is dropped in the same transaction and a fresh one
		// is built, since the existing instance would keep its old arguments.
		if (fragment != null && args != null) {
			ft.remove(fragment);
			fragment = null;
		}
		if (fragment == null) {
			try {
				// The class needs a public no-argument constructor, and a failure is rethrown
				// unchecked.
				fragment = clazz.newInstance();
			} catch (InstantiationException e) {
				throw new RuntimeException(e);
			} catch (IllegalAccessException e) {
				throw new RuntimeException(e);
			}
			fragment.setArguments(args);
			ft.add(mContainerId, fragment, tag);
		} else {
			ft.show(fragment);
		}
		ft.commit();
		// Trace: after add(A,"a",null) then add(B,"b",null), A is hidden and B is current. A later
		// add(A,"a",null) hides B and shows the same A again.
		mCurrentFragment = fragment;
	}
}
