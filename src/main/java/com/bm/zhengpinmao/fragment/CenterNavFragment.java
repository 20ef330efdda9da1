/*
 * Shows a three-tab navigation panel (category, brand, business circle) above a grid that holds up
 * to eight named cells and a trailing "more" cell. getData posts the stored location to the
 * categories endpoint, and the response listener fills three lists, saves the raw lists on App,
 * pads short lists with id -1 placeholders and attaches the adapter. A tab click highlights that
 * tab, then setState resets the previously selected tab and swaps the adapter's list and type. A
 * grid click either opens MainActivity's category view for the "more" cell or starts
 * SearchResultActivity for a real item.
 */
package com.bm.zhengpinmao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.SearchResultActivity;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Brand;
import com.bm.zhengpinmao.bean.BusinessCircle;
import com.bm.zhengpinmao.bean.Category;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.NoScrollingGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import com.bm.zhengpinmao.utils.constant.Constant;
import com.bm.zhengpinmao.utils.constant.Urls;

public class CenterNavFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {

	private Activity mActivity;
	private CenterNavAdapter adapter;

	private RelativeLayout rl_centernav_1;
	private RelativeLayout rl_centernav_2;
	private RelativeLayout rl_centernav_3;

	private TextView tv_centernav_1;
	private TextView tv_centernav_2;
	private TextView tv_centernav_3;

	private ImageView iv_centernav_1;
	private ImageView iv_centernav_2;
	private ImageView iv_centernav_3;

	private View v_centernav_1;
	private View v_centernav_2;
	private View v_centernav_3;

	private NoScrollingGridView gv_data;
	
	/**
	 * Typed as Object so the one adapter can hold any of the three lists; the response listener
	 * fills them.
	 */
	private List<Object> brands ;
	private List<Object> categories ;
	private List<Object> circles ;
	
	
	/**
	 * Tab number of the last click, 1 to 3; stays 0 until a tab is clicked.
	 */
	private int current;
	/**
	 * Starts at 1 because the adapter starts on the category list, so the first switch away resets
	 * the category tab.
	 */
	private int prevous = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_centernav, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Views must be found before init, because the response started there calls setAdapter on
		// gv_data, and addListeners uses the tab layouts.
		findViews(view);
		init();
		addListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	private void findViews(View view) {
		rl_centernav_1 = (RelativeLayout) view.findViewById(R.id.rl_centernav_1);
		rl_centernav_2 = (RelativeLayout) view.findViewById(R.id.rl_centernav_2);
		rl_centernav_3 = (RelativeLayout) view.findViewById(R.id.rl_centernav_3);
		tv_centernav_1 = (TextView) view.findViewById(R.id.tv_centernav_1);
		tv_centernav_2 = (TextView) view.findViewById(R.id.tv_centernav_2);
		tv_centernav_3 = (TextView) view.findViewById(R.id.tv_centernav_3);
		iv_centernav_1 = (ImageView) view.findViewById(R.id.iv_centernav_1);
		iv_centernav_2 = (ImageView) view.findViewById(R.id.iv_centernav_2);
		iv_centernav_3 = (ImageView) view.findViewById(R.id.iv_centernav_3);
		v_centernav_1 = view.findViewById(R.id.v_centernav_1);
		v_centernav_2 = view.findViewById(R.id.v_centernav_2);
		v_centernav_3 = view.findViewById(R.id.v_centernav_3);
		gv_data = (NoScrollingGridView) view.findViewById(R.id.gv_data);
	}

	private void init() {
		brands = new ArrayList<Object>();
		categories = new ArrayList<Object>();
		circles = new ArrayList<Object>();
		// The adapter keeps the categories list by reference, so items the listener adds later
		// show up without being passed in again.
		adapter = new CenterNavAdapter(categories,CenterNavAdapter.TYPE_CATEGORY);
		// The request is asynchronous, so the grid has no adapter until a successful response
		// arrives.
		getData();

	}
	
	private void addListeners(){
		rl_centernav_1.setOnClickListener(this);
		rl_centernav_2.setOnClickListener(this);
		rl_centernav_3.setOnClickListener(this);
	}
	
	public void getData(){
		// Clearing first keeps a repeated call from appending to earlier results.
		categories.clear();
		brands.clear();
		circles.clear();
		Map<String, String> map = new HashMap<String, String>();
		map.put("areaName", SharedPreferencesHelper.getInstance(mActivity).getLocation());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.CATEGORYS, map, BaseData.class, null, getListener(),
				getErrListener());
	}

	
	/**
	 * Runs on every successful response; setting the adapter again redraws the grid.
	 */
	private void setAdapter(){
		gv_data.setAdapter(adapter);
		gv_data.setOnItemClickListener(this);
	}

	private Response.Listener<BaseData> getListener() {
		return new Response.Listener<BaseData>() {

			@SuppressWarnings("unchecked")
			@Override
			public void onResponse(BaseData res) {
				System.out.println(res.status+"-------------");
				// Only status "1" is handled; any other status leaves the lists empty and the grid
				// unchanged.
				if (res.status.equals("1")) {
					if(res.data != null && res.data.bandList != null){
						// App gets the server list itself, while padding goes into the fragment's
						// own lists, so App never holds placeholders; a missing list is stored as
						// an empty one instead.
						App.getInstance().setBandList(res.data.bandList);
						brands.addAll(res.data.bandList);
					} else {
						App.getInstance().setBandList(new ArrayList<Brand>());
					}
					if(res.data != null && res.data.categoryList != null){
						App.getInstance().setCategoryList(res.data.categoryList);
						categories.addAll(res.data.categoryList);
					} else {
						App.getInstance().setCategoryList(new ArrayList<Category>());
					}
					if(res.data != null && res.data.circleList != null){
						App.getInstance().setCircleList(res.data.circleList);
						circles.addAll(res.data.circleList);
					} else {
						App.getInstance().setCircleList(new ArrayList<BusinessCircle>());
					}
					// Example: 5 categories gives i = 5, 6, 7, adding 3 placeholders for 8 items,
					// and getCount then gives 9 cells with "more" last. An empty list is not
					// padded and shows only "more"; lists of 8 or more are left alone.
					if (categories.size() > 0 && categories.size() < 8) {//当前分类数量小于8，补充"更多"按钮以外的模拟数据
						int s = categories.size();
						for (int i = s; i < 8; i++) {
							categories.add(new Category(-1, ""));
						}
					}
					if (brands.size() > 0 && brands.size() < 8) {//当前品牌数量小于8，补充"更多"按钮以外的模拟数据
						int s = brands.size();
						for (int i = s; i < 8; i++) {
							brands.add(new Brand(-1, ""));
						}
					}
					if (circles.size() > 0 && circles.size() < 8) {//当前商圈数量小于8，补充"更多"按钮以外的模拟数据
						int s = circles.size();
						for (int i = s; i < 8; i++) {
							circles.add(new BusinessCircle(-1, ""));
						}
					}
					setAdapter();
				}
			}
		};
	}
	
	private Response.ErrorListener getErrListener() {
		return new Response.ErrorListener() {

			// Errors are ignored; the lists stay cleared from getData.
			@Override
			public void onErrorResponse(VolleyError arg0) {

			}
		};
	}

	@Override
	public void onClick(View v) {
		// Clicking the tab already selected reapplies its highlight, and setState then does
		// nothing because current equals prevous.
		switch (v.getId()) {
		case R.id.rl_centernav_1:
			tv_centernav_1.setTextColor(mActivity.getResources().getColor(R.color.main));
			iv_centernav_1.setImageResource(R.drawable.category_selected);
			v_centernav_1.setVisibility(View.VISIBLE);
			current = 1;
			break;
		case R.id.rl_centernav_2:
			tv_centernav_2.setTextColor(mActivity.getResources().getColor(R.color.main));
			iv_centernav_2.setImageResource(R.drawable.brand_selected);
			v_centernav_2.setVisibility(View.VISIBLE);
			current = 2;
			break;
		case R.id.rl_centernav_3:
			tv_centernav_3.setTextColor(mActivity.getResources().getColor(R.color.main));
			iv_centernav_3.setImageResource(R.drawable.circle_selected);
			v_centernav_3.setVisibility(View.VISIBLE);
			current = 3;
			break;

		}

		setState();
	}

	/**
	 * 设置按钮的选中与否的状态
	 */
	private void setState() {
		// Example: prevous 1 and a click on brand give current 2, so tab 1 is reset, the grid
		// switches to brands and prevous becomes 2.
		if (current != prevous) {
			switch (prevous) {
			case 1:
				tv_centernav_1.setTextColor(mActivity.getResources().getColor(R.color.main_text));
				iv_centernav_1.setImageResource(R.drawable.category_normal);
				v_centernav_1.setVisibility(View.GONE);
				break;
			case 2:
				tv_centernav_2.setTextColor(mActivity.getResources().getColor(R.color.main_text));
				iv_centernav_2.setImageResource(R.drawable.brand_normal);
				v_centernav_2.setVisibility(View.GONE);
				break;
			case 3:
				tv_centernav_3.setTextColor(mActivity.getResources().getColor(R.color.main_text));
				iv_centernav_3.setImageResource(R.drawable.circle_normal);
				v_centernav_3.setVisibility(View.GONE);
				break;

			}

			refreshGridView();

			prevous = current;
		}
	}

	/**
	 * 按钮点击后，刷新gridView
	 */
	private void refreshGridView() {
		// Passes the list itself, not a copy, so placeholders and later fills are shown.
		switch (current) {
		case 1:
			adapter.setDataAndType(categories, CenterNavAdapter.TYPE_CATEGORY);
			break;
		case 2:
			adapter.setDataAndType(brands, CenterNavAdapter.TYPE_BRAND);
			break;
		case 3:
			adapter.setDataAndType(circles, CenterNavAdapter.TYPE_CIRCLE);
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The last cell is always "more"; the adapter's type tells MainActivity which list to
		// open, and the cast needs the host activity to be a MainActivity.
		if(position == adapter.getCount() - 1){
			((MainActivity)mActivity).changeToCategoryFragment(adapter.getType());
			return;
		}
		String chooseItem = "";
		int searchType = 0;
		int tmpId = 0;
		int categoryId = 0;
		// Any other position is below data.size(), since getCount is data.size() + 1 for fewer
		// than 9 items and 9 otherwise, so the lookups stay in range.
		switch (adapter.getType()) {
		case CenterNavAdapter.TYPE_CATEGORY:
			chooseItem = ((Category)categories.get(position)).name;
			searchType = Constant.SEARCH_TYPE_CATEGORY;
			tmpId = ((Category)categories.get(position)).id;
			// Only category searches send a category id; brand and circle searches send 0.
			categoryId = tmpId;
			break;
		case CenterNavAdapter.TYPE_BRAND:
			chooseItem =((Brand)brands.get(position)).brandName;
			searchType = Constant.SEARCH_TYPE_BRAND;
			tmpId = ((Brand)brands.get(position)).id;
			break;
		case CenterNavAdapter.TYPE_CIRCLE:
			chooseItem =((BusinessCircle)circles.get(position)).name;
			searchType = Constant.SEARCH_TYPE_CIRCLE;
			tmpId = ((BusinessCircle)circles.get(position)).id;
			break;
		}
		
		// placeholder items have id -1 and are not clickable
		if(tmpId > 0){
			Intent intent = new Intent(getActivity(), SearchResultActivity.class);
			intent.putExtra("PRODUCT_TITLE", chooseItem);
			intent.putExtra("SERACH_TYPE", searchType);
			intent.putExtra("SERACH_CATEGORY_ID", categoryId);
			startActivity(intent);
		}
		
	}

	/**
	 * 首页分类分类
	 */
	class CenterNavAdapter extends BaseAdapter {
		/**
		 * These values match the tab numbers kept in current.
		 */
		public static final int TYPE_CATEGORY = 1;
		public static final int TYPE_BRAND = 2;
		public static final int TYPE_CIRCLE = 3;
		
		/**
		 * Held by reference and swapped by setDataAndType, never copied.
		 */
		private List<Object> data;
		private int type;

		public CenterNavAdapter(List<Object> data,int type) {
			this.data = data;
			this.type = type;
		}
		
		public List<Object> getData() {
			return data;
		}
		
		public int getType() {
			return type;
		}
		
		/**
		 * Type and list are changed together so getView never casts items with the wrong type.
		 */
		public void setDataAndType(List<Object> data,int type) {
			this.type = type;
			this.data = data;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			// Example: 3 items give 4 cells, 8 give 9 and 12 are capped at 9, so only the first 8
			// items appear and the last cell is "more".
			return data.size() < 9 ? data.size() + 1 : 9;
		}

		@Override
		public Object getItem(int position) {
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams") 
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row may have been the "more" cell before, so both children have their
			// visibility set on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(mActivity).inflate(R.layout.item_centernav, null);
			}

			LinearLayout ll_more = ViewHolder.get(convertView, R.id.ll_more);
			TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
			if (position == getCount() - 1) {
				ll_more.setVisibility(View.VISIBLE);
				tv_name.setVisibility(View.GONE);
			} else {
				ll_more.setVisibility(View.GONE);
				tv_name.setVisibility(View.VISIBLE);
				// The cast follows the adapter's type, which must match the list in data.
				switch (type) {
				case TYPE_CATEGORY:
					Category category = (Category) data.get(position);
					tv_name.setText(category.name);
					break;
				case TYPE_BRAND:
					Brand brand = (Brand) data.get(position);
					tv_name.setText(brand.brandName);
					break;
				case TYPE_CIRCLE:
					BusinessCircle circle = (BusinessCircle)data.get(position);
					tv_name.setText(circle.name);
					break;
				}
			}

			return convertView;
		}

	}

}
