/*
 * Shows a product's images full-screen in a swipeable pager, with a row of indicator dots below.
 * The image URLs and the starting index arrive as intent extras. init builds one ZoomImageView and
 * one dot per URL, then installs an adapter that maps each pager position back to an image with
 * position % count. With three or more images the pager reports Integer.MAX_VALUE pages, so
 * swiping wraps around, and the page-change listener keeps the matching dot highlighted.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.utils.DisplayUtil;
import com.bm.zhengpinmao.views.ZoomImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * 查看商品大图
 */
public class ViewProductImageActivity extends BaseActivity implements View.OnClickListener {
	private ViewPager vp_ads;
	private LinearLayout ll_dots;
	// 图片地址列表
	private List<String> ads;
	/**
	 * Index i holds the view for URL i, and the same view object serves every virtual pager
	 * position that maps to i.
	 */
	private List<ZoomImageView> images;
	private List<View> dots;
	private int position;
	private int count = 0;
	/**
	 * Index most recently instantiated and most recently destroyed by the adapter; destroyItem
	 * compares the two.
	 */
	private int add, remove = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_view_product_image);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		vp_ads = (ViewPager) findViewById(R.id.vp_ads);
		ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
	}

	@Override
	public void init() {
		Intent intent = getIntent();
		position = intent.getIntExtra("POSITION", 0);
		ads = (List<String>) intent.getSerializableExtra("IMAGES");
		// With a null or empty list no adapter is set, so the position % count steps never run
		// with count 0.
		if (ads != null && ads.size() > 0) {
			initViews();
			initViewPager();
			// Runs after initViewPager, so the index from the intent is the page finally shown.
			vp_ads.setCurrentItem(position);
		}
	}

	@Override
	public void addListeners() {
	}

	private void initViews() {
		count = ads.size();
		images = new ArrayList<ZoomImageView>();
		dots = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			View view = buildChildView();
			ll_dots.addView(view);
			dots.add(view);
		}
		for (int i = 0; i < count; i++) {
			ZoomImageView imageView = new ZoomImageView(this);
			imageView.setImageUrl(ads.get(i), App.getInstance().mImageLoader);
			imageView.setOnClickListener(this);
			images.add(imageView);
		}
	}

	private void initViewPager() {
		vp_ads.setAdapter(new RecommendAdAdapter());// 设置填充ViewPager页面的适配器
		// 设置一个监听器，当ViewPager中的页面改变时调用
		vp_ads.setOnPageChangeListener(new RecommendAdPageChangedListener());
		vp_ads.setCurrentItem(count * 100);
		// Only the first dot is focused at start; later changes come from onPageSelected.
		dots.get(0).setBackgroundResource(R.drawable.dot_focused);
	}

	/**
	 * 指示点模板
	 */
	private View buildChildView() {
		View view = new View(this);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				DisplayUtil.dip2px(this, 8), DisplayUtil.dip2px(this, 8));
		view.setBackgroundResource(R.drawable.dot_normal);
		lp.setMargins(DisplayUtil.dip2px(this, 3), 0, DisplayUtil.dip2px(this, 3), 0);
		view.setLayoutParams(lp);
		return view;
	}

	/**
	 * 滑动图片的适配器
	 */
	class RecommendAdAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			// Fewer than three images give a plain, non-wrapping pager; otherwise the huge count
			// lets the user swipe either way practically without end.
			return count < 3 ? count : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// 控制视图界面，当返回结果为true时显示初始化的视图
			return view == object;
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// 初始化position位置的界面
			// container--ViewPager position--要滑动到的页面
			int p = position % count;
			add = p;
			// One image view can be requested under several virtual positions, so it is detached
			// from its current parent first, because adding a view that still has a parent throws.
			if (images.get(p).getParent() != null) {
				((ViewPager) images.get(p).getParent()).removeView(images.get(p));
			}
			((ViewPager) container).addView(images.get(p));
			return images.get(p);
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			// 从position位置移除指定视图
			int p = position % count;
			remove = p;
			// With exactly three images, the page being destroyed can map to the index just
			// instantiated (pages 5 and 8 both give 2), and removing it would take away the view
			// that was just added.
			if (count == 3 && Math.abs(add - remove) == 0) {

			} else {
				((ViewPager) container).removeView(images.get(p));
			}
		}
	}

	class RecommendAdPageChangedListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// Uses the same modulo as the adapter, so the dot index matches the image shown.
			int i = arg0 % count;
			for (int j = 0; j < count; j++) {
				if (j == i) {
					dots.get(j).setBackgroundResource(R.drawable.dot_focused);
				} else {
					dots.get(j).setBackgroundResource(R.drawable.dot_normal);
				}
			}
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	}

	@Override
	public void onClick(View v) {
		// Every image registers this activity as its click listener, so tapping any image closes
		// the viewer.
		finish();
	}
}
