/*
 * ViewPager that switches its parent's permission to intercept touches while it decides on
 * interception itself. It claims the gesture on down and keeps it for horizontal drags. It hands
 * the gesture back for vertical drags, and for a drag toward the start while on the first page.
 * The return value is still the pager's own interception decision.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * 自定义viewpager
 * 横向滑动时阻止父控件拦截事件，纵向滑动或在第一页向右滑动时交给父控件处理
 */
public class DispatchViewPager extends ViewPager{
	/**
	 * Minimum movement in pixels before a drag counts as horizontal or vertical.
	 */
	private int mTouchSlop = 0;
	private float mLastionMotionX = 0.0f;
	private float mLastionMotionY = 0.0f;
	
	public DispatchViewPager(Context context) {
		super(context);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}
	public DispatchViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		float x = ev.getX();
		float y = ev.getY();
		
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			getParent().requestDisallowInterceptTouchEvent(true);
			mLastionMotionX = x;
			mLastionMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			// Start coordinates are stored only on down and up, so deltas are measured from where
			// the finger went down; a positive detaX means the finger moved left.
			float detaX = mLastionMotionX - x;
			float detaY = mLastionMotionY - y;
			
			if (Math.abs(detaX) > Math.abs(detaY)) {
				if (Math.abs(detaX) >= mTouchSlop) {
					if (getCurrentItem() == 0) {
						if (detaX < 0) {
							// 第一页向右滑动，交给父控件处理
							getParent().requestDisallowInterceptTouchEvent(false);
						} else {
							getParent().requestDisallowInterceptTouchEvent(true);
						}
					} else {
						getParent().requestDisallowInterceptTouchEvent(true);
					}
				}
			} else {
				if (Math.abs(detaY) >= mTouchSlop) {
					// 纵向滑动，交给父控件处理
					getParent().requestDisallowInterceptTouchEvent(false);
				} else {
					getParent().requestDisallowInterceptTouchEvent(true);
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			getParent().requestDisallowInterceptTouchEvent(true);
			mLastionMotionX = x;
			mLastionMotionY = y;
			break;
		default:
			break;
		}
		// The parent flags only affect ancestors; the pager still intercepts by its normal rules.
		return super.onInterceptTouchEvent(ev);
	}
}
