/*
 * Shows the advertisement carousel: a ViewPager of ad images with a row of dots below that marks
 * the current page. The host calls getAds once the view exists. A successful reply replaces the ad
 * list, rebuilds the dots and sets a fresh adapter, and each page change moves the focused dot.
 * Each image carries its position as a tag, which onClick uses to look up the ad and open a
 * product, a shop or a web page.
 */
package com.bm.zhengpinmao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.ProductDetailActivity;
import com.bm.zhengpinmao.activity.ShopsDetailActivity;
import com.bm.zhengpinmao.activity.WebActivity;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.RecommendAd;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.DisplayUtil;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.constant.Urls;
import com.bm.zhengpinmao.views.CustomNetworkImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 广告轮播图：ViewPager显示广告图片，下方圆点指示当前页。点击广告打开对应的商品、商家或网页。
 */
public class RecommendAdFragment extends Fragment implements View.OnClickListener {
	private Activity mActivity;
	private ViewPager vp_ads;
	private LinearLayout ll_dots;

	/**
	 * Shared by the adapter, the dot builder and the click handler. It changes only in the success
	 * callback, just before the dots and the adapter are rebuilt.
	 */
	private List<RecommendAd> ads = new ArrayList<RecommendAd>();
	/**
	 * Kept in step with ads: one dot view per ad, in the same order.
	 */
	private List<View> dots = new ArrayList<View>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Kept here because getAds and the dot views need a context, so getAds must be called
		// after this.
		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_recommend_ad, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		vp_ads = (ViewPager) view.findViewById(R.id.vp_ads);
		ll_dots = (LinearLayout) view.findViewById(R.id.ll_dots);
		vp_ads.setOnPageChangeListener(new AdPageChangedListener());
		super.onViewCreated(view, savedInstanceState);
	}

	/**
	 * 获取广告
	 * 
	 * @param type
	 *            广告位置 1首页 2商品的商家列表 3商家列表
	 */
	public void getAds(String type) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", type);
		// The location and its id are read from the shared preferences on each call, so the ads
		// follow the area last stored there.
		params.put("areaname", SharedPreferencesHelper.getInstance(mActivity).getLocation());
		params.put("areaId", SharedPreferencesHelper.getInstance(mActivity).getLocationId());
		// Only the first page is requested, up to 10 ads.
		params.put("pageNo", "1");
		params.put("pageSize", "10");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		// BaseData is parsed with RecommendAd as its element type.
		request.HttpVolleyRequestPost(Urls.GET_ADVERTISEMENTS_URL, params,
				BaseData.class, RecommendAd.class, getListener(), getErrListener());
	}

	private Response.Listener<BaseData> getListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData res) {
				// Any status other than "1" leaves the current ads, dots and pages untouched.
				if (res.status.equals("1")) {
					ads.clear();
					if (res.data != null && res.data.advertisementList != null) {
						ads.addAll(res.data.advertisementList);
					}
					initDots();
					// A new adapter is set rather than refreshing the old one, so the pager starts
					// again at page 0, matching the first dot that was drawn as focused.
					vp_ads.setAdapter(new AdAdapter());
				}
			}
		};
	}

	private Response.ErrorListener getErrListener() {
		return new Response.ErrorListener() {
			// Errors are ignored, so a failed request keeps whatever ads are already showing.
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	private void initDots() {
		ll_dots.removeAllViews();
		dots.clear();
		for (int i = 0; i < ads.size(); i++) {
			View dot = new View(mActivity);
			// Each dot is 8 dp square with 3 dp on each side, so it takes 14 dp: three ads make a
			// row 42 dp wide.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					DisplayUtil.dip2px(mActivity, 8), DisplayUtil.dip2px(mActivity, 8));
			lp.setMargins(DisplayUtil.dip2px(mActivity, 3), 0, DisplayUtil.dip2px(mActivity, 3), 0);
			dot.setLayoutParams(lp);
			dot.setBackgroundResource(i == 0 ? R.drawable.dot_focused : R.drawable.dot_normal);
			ll_dots.addView(dot);
			dots.add(dot);
		}
	}

	/**
	 * 广告点击 广告类型（1商品或商家，2网页广告）
	 */
	@Override
	public void onClick(View v) {
		// The tag is the position set in instantiateItem.
		RecommendAd ad = ads.get((Integer) v.getTag());
		if (ad.linkType == 1) {
			// A product-or-shop ad without a positive product id opens the shop instead, found by
			// its bussid.
			if (ad.productid <= 0) {
				Intent intent = new Intent(mActivity, ShopsDetailActivity.class);
				intent.putExtra("bid", ad.bussid);
				startActivity(intent);
			} else {
				Intent intent = new Intent(mActivity, ProductDetailActivity.class);
				intent.putExtra("PRODUCT", ad.productid);
				startActivity(intent);
			}
		} else if (ad.linkType == 2) {
			// Type 2 opens the link in WebActivity under a fixed title, and any other type does
			// nothing.
			Intent intent = new Intent(mActivity, WebActivity.class);
			intent.putExtra("title", "广告");
			intent.putExtra("url", ad.linkSrc);
			startActivity(intent);
		}
	}

	class AdAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return ads.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Each page gets a new image view, which destroyItem removes again. isViewFromObject
			// matches by identity because the view itself is the page key.
			CustomNetworkImageView image = new CustomNetworkImageView(mActivity);
			image.setScaleType(ImageView.ScaleType.CENTER_CROP);
			image.setImageUrl(ads.get(position).imgsrc, App.getInstance().mImageLoader);
			image.setTag(position);
			image.setOnClickListener(RecommendAdFragment.this);
			container.addView(image);
			return image;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}

	class AdPageChangedListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			// Every dot is reset, so exactly one is focused after each change: with three dots,
			// selecting page 2 focuses the last one.
			for (int i = 0; i < dots.size(); i++) {
				dots.get(i).setBackgroundResource(i == position ? R.drawable.dot_focused : R.drawable.dot_normal);
			}
		}
	}
}
