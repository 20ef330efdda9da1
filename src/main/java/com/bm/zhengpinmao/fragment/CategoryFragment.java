/*
 * Shows three switchable lists (categories, brands and shopping circles) in one pull-to-refresh
 * grid, filters the current list by a typed keyword, and opens SearchResultActivity for a tapped
 * item. With fragment arguments, the tab comes from "TYPE" and the lists are filled from the
 * copies cached in App. Without them, the data is fetched by a POST that stores it both in App and
 * in the local lists. One CateGoryAdapter is shared by all tabs; each tab switch hands it the
 * matching list and type.
 */
package com.bm.zhengpinmao.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.SearchResultActivity;
import com.bm.zhengpinmao.adapter.CateGoryAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Brand;
import com.bm.zhengpinmao.bean.BusinessCircle;
import com.bm.zhengpinmao.bean.Category;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.views.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Constant;
import com.bm.zhengpinmao.utils.constant.Urls;

/***
 * 分类界面
 */
public class CategoryFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<GridView> {

	/**
	 * Captured in onCreateView and used later for resources, the adapter and the loading dialog.
	 */
	private Activity mActivity;
	// 品类
	public static final int TYPE_CATEGORY = 1;
	// 品牌
	public static final int TYPE_BRAND = 2;
	// 商城圈
	public static final int TYPE_CIRCLE = 3;
	private NavigationBar navbar;
	private RelativeLayout rl_category_1, rl_category_2, rl_category_3;
	private TextView tv_category_1, tv_category_2, tv_category_3;
	private EditText et_search;
	private ImageView iv_home_search;

	private PullToRefreshGridView gv_category_1;
	private CateGoryAdapter cadapter;

	/**
	 * The three lists hold Category, Brand and BusinessCircle objects as Object; searchInList and
	 * onItemClick cast them back by tab.
	 */
	private List<Object> lst_catagory;
	private List<Object> lst_brand;
	private List<Object> lst_circle;

	/**
	 * Both start at 1, matching tab 1. setState only restyles and swaps adapter data when they
	 * differ, then makes them equal again.
	 */
	private int cur_positon = 1;
	private int previous_position = 1;

	private LoadingDialog loadingDialog;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();

		return inflater.inflate(R.layout.fragment_category, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Order matters: init and addListeners use the views that findViews looks up.
		findViews(view);
		init();
		addListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	private void findViews(View view) {
		navbar = (NavigationBar) view.findViewById(R.id.navbar);
		rl_category_1 = (RelativeLayout) view.findViewById(R.id.rl_category_1);
		rl_category_2 = (RelativeLayout) view.findViewById(R.id.rl_category_2);
		rl_category_3 = (RelativeLayout) view.findViewById(R.id.rl_category_3);

		tv_category_1 = (TextView) view.findViewById(R.id.tv_category_1);
		tv_category_2 = (TextView) view.findViewById(R.id.tv_category_2);
		tv_category_3 = (TextView) view.findViewById(R.id.tv_category_3);

		gv_category_1 = (PullToRefreshGridView) view
				.findViewById(R.id.gv_category_1);

		et_search = (EditText) view.findViewById(R.id.et_search);

		iv_home_search = (ImageView) view.findViewById(R.id.iv_home_search);
	}

	private void init() {
		navbar.hideBackButton();
		navbar.setTitle(R.string.title_category);

		lst_catagory = new ArrayList<Object>();
		lst_brand = new ArrayList<Object>();
		lst_circle = new ArrayList<Object>();

		// cur_positon is still 1 here, so the category hint is shown; SetCateGory updates it if
		// another tab is requested.
		refreshEditText();

		cadapter = new CateGoryAdapter(mActivity, lst_catagory, TYPE_CATEGORY);

		Bundle bundle = getArguments();

		// Created before either branch because getCategoryData shows it straight away.
		loadingDialog = new LoadingDialog(mActivity, "获取分类数据中...");
		// With arguments there is no network call; the lists come only from what App already
		// holds. A missing "TYPE" falls back to the category tab, and a value outside 1 to 3
		// leaves tab 1 as it is.
		if (bundle != null) {
			// 默认跳转到品类
			System.out.println(getArguments().getInt("TYPE", TYPE_CATEGORY));
			SetCateGory(getArguments().getInt("TYPE", TYPE_CATEGORY));
			getData();
		} else {
			System.out.println("loadingDialog...");
			getCategoryData();
		}
	}

	private void getCategoryData() {
		loadingDialog.show();
		if (!Tools.isNull(SharedPreferencesHelper.getInstance(mActivity)
				.getLocation())) {
			SharedPreferencesHelper.getInstance(mActivity)
					.getLocation();
		}
		// The stored location is sent as "areaName", so the returned lists depend on the saved
		// area.
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("areaName", SharedPreferencesHelper.getInstance(mActivity)
				.getLocation());

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		// Parses the reply into BaseData and calls exactly one of the two listeners built below.
		request.HttpVolleyRequestPost(
				Urls.CATEGORYS,
				params, BaseData.class, null, getListener(), getErrListener());
	}

	private Response.Listener<BaseData> getListener() {

		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(
					BaseData res) {
				// Dismissed before the status check so the dialog closes on every successful
				// reply, even one with a failing status.
				loadingDialog.dismiss();
				// Only status "1" with non-null data replaces the lists; any other reply leaves
				// the grid as it was.
				if (res.status.equals("1")) {
					System.out.println("getData...");
					if (res.data != null) {
						// Caching in App lets a later instance created with arguments fill its
						// lists through getData without a request.
						App.getInstance().setBandList(res.data.bandList);
						App.getInstance().setCategoryList(res.data.categoryList);
						App.getInstance().setCircleList(res.data.circleList);
						// Clearing before addAll keeps a pull-down refresh from appending a second
						// copy of every entry.
						lst_catagory.clear();
						lst_brand.clear();
						lst_circle.clear();
						lst_catagory.addAll(res.data.categoryList);
						lst_brand.addAll(res.data.bandList);
						lst_circle.addAll(res.data.circleList);
						setAdapter();
					}
				}
				// Called for every reply so the pull-to-refresh indicator stops, whichever branch
				// ran above.
				gv_category_1.onRefreshComplete();

			}
		};
	}

	/**
	 * Re-attaching the adapter makes the grid redraw from the refilled lists; it also sets the
	 * item click handler.
	 */
	private void setAdapter() {
		gv_category_1.setAdapter(cadapter);
		gv_category_1.setOnItemClickListener(this);
	}

	private Response.ErrorListener getErrListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On failure the lists stay as they are and no message is shown; only the dialog
				// and the refresh indicator are cleared.
				loadingDialog.dismiss();
				gv_category_1.onRefreshComplete();
			}
		};
	}

	/**
	 * Appends without clearing; it is only called from init, while the three lists are still new
	 * and empty.
	 */
	private void getData() {
		lst_catagory.addAll(App.getInstance().getCategoryList());
		lst_brand.addAll(App.getInstance().getBandList());
		lst_circle.addAll(App.getInstance().getCircleList());
		gv_category_1.setAdapter(cadapter);
		gv_category_1.setOnItemClickListener(this);

	}

	private void addListeners() {
		rl_category_1.setOnClickListener(this);
		rl_category_2.setOnClickListener(this);
		rl_category_3.setOnClickListener(this);
		gv_category_1.setOnRefreshListener(this);
		iv_home_search.setOnClickListener(this);
	}

	/**
	 * Resets the old tab's colours, points the adapter at the new tab's list, then records the new
	 * tab. For example, tapping tab 2 from tab 1 turns tab 1 back to black on green and shows
	 * lst_brand, with previous_position set to 2.
	 */
	private void setState() {
		if (cur_positon != previous_position) {
			// 把上一位置的状态置为不选
			switch (previous_position) {
			case 1:
				tv_category_1.setTextColor(mActivity.getResources().getColor(
						R.color.black));
				rl_category_1.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.general_green));
				break;
			case 2:
				tv_category_2.setTextColor(mActivity.getResources().getColor(
						R.color.black));
				rl_category_2.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.general_green));
				break;
			case 3:
				tv_category_3.setTextColor(mActivity.getResources().getColor(
						R.color.black));
				rl_category_3.setBackgroundColor(mActivity.getResources()
						.getColor(R.color.general_green));
				break;
			default:
				break;
			}
			// GridView刷新
			refreshGridView();
			previous_position = cur_positon;
		}
	}

	/**
	 * Maps the tab number to its list and TYPE constant; any other number leaves the adapter
	 * unchanged.
	 */
	private void refreshGridView() {
		switch (cur_positon) {
		case 1:
			cadapter.setDataAndType(lst_catagory, TYPE_CATEGORY);
			break;
		case 2:
			cadapter.setDataAndType(lst_brand, TYPE_BRAND);
			break;
		case 3:
			cadapter.setDataAndType(lst_circle, TYPE_CIRCLE);
			break;

		default:
			break;
		}
	}

	/**
	 * 1:品类,2:品牌,3:商城圈
	 * 
	 * @param CurPostion
	 */
	public void SetCateGory(int CurPostion) {
		// Only highlights the newly chosen tab; the old tab is reset in setState, which must run
		// after cur_positon is set here.
		switch (CurPostion) {
		case 1:
			tv_category_1.setTextColor(mActivity.getResources().getColor(
					R.color.white));
			rl_category_1.setBackgroundColor(mActivity.getResources().getColor(
					R.color.main_selected));
			cur_positon = 1;
			break;
		case 2:
			tv_category_2.setTextColor(mActivity.getResources().getColor(
					R.color.white));
			rl_category_2.setBackgroundColor(mActivity.getResources().getColor(
					R.color.main_selected));
			cur_positon = 2;
			break;
		case 3:
			tv_category_3.setTextColor(mActivity.getResources().getColor(
					R.color.white));
			rl_category_3.setBackgroundColor(mActivity.getResources().getColor(
					R.color.main_selected));
			cur_positon = 3;
			break;
		default:
			break;
		}
		setState();
		refreshEditText();
	}

	private void refreshEditText() {

		// Search hint follows the current tab so the user sees which list the keyword filters.
		switch (cur_positon) {
		case 1:
			et_search.setHint("搜索品类");
			break;
		case 2:
			et_search.setHint("搜索品牌");
			break;
		case 3:
			et_search.setHint("搜索市场圈");
			break;
		default:
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Tab taps go through SetCateGory; the search icon filters locally without a request.
		switch (v.getId()) {
		case R.id.rl_category_1:
			SetCateGory(1);
			break;
		case R.id.rl_category_2:
			SetCateGory(2);
			break;
		case R.id.rl_category_3:
			SetCateGory(3);
			break;
		case R.id.iv_home_search:
			search();
			break;

		default:
			break;
		}
	}

	private void search() {
		// Input is trimmed, so a keyword of spaces only counts as empty and shows the toast.
		String key = et_search.getText().toString().trim();
		if (key.length() <= 0) {
			ToastMgr.display("请输入关键字", 2);
		} else {
			// Shows only the matches of the current tab's full list. Switching tabs or a
			// successful refresh brings back the full list.
			switch (cur_positon) {
			case 1:
				cadapter.setDataAndType(searchInList(key, lst_catagory),
						TYPE_CATEGORY);
				break;
			case 2:
				cadapter.setDataAndType(searchInList(key, lst_brand),
						TYPE_BRAND);
				break;
			case 3:
				cadapter.setDataAndType(searchInList(key, lst_circle),
						TYPE_CIRCLE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Case-sensitive substring match through indexOf, keeping the list order. For example, key
	 * "sh" keeps "shoes" and "fresh" but not "Shirt". The cast chosen by cur_positon must match
	 * the list passed in, which search guarantees.
	 */
	private List<Object> searchInList(String key, List<Object> list) {

		List<Object> result = new ArrayList<Object>();

		switch (cur_positon) {
		case 1:
			for (int i = 0; i < list.size(); i++) {
				Category category = (Category) list.get(i);
				if (category.name.indexOf(key) > -1) {
					result.add(category);
					continue;
				}
			}
			break;
		case 2:
			for (int i = 0; i < list.size(); i++) {
				Brand category = (Brand) list.get(i);
				if (category.brandName.indexOf(key) > -1) {
					result.add(category);
					continue;
				}
			}
			break;
		case 3:
			for (int i = 0; i < list.size(); i++) {
				BusinessCircle category = (BusinessCircle) list.get(i);
				if (category.name.indexOf(key) > -1) {
					result.add(category);
					continue;
				}
			}
			break;
		default:
			break;
		}
		return result;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Brand and circle items keep categoryId 0; only category items send a real id.
		int searchType = 0;
		String chooseItem = "";
		int categoryId = 0;
		// Branches on the adapter's type rather than cur_positon, so the cast matches what the
		// grid is actually showing.
		switch (cadapter.getType()) {
		case CategoryFragment.TYPE_CATEGORY:
			Category category = (Category) parent.getItemAtPosition(position);
			searchType = Constant.SEARCH_TYPE_CATEGORY;// 分类
			chooseItem = category.name;
			categoryId = category.id;
			System.out.println(categoryId);
			break;
		case CategoryFragment.TYPE_BRAND:
			Brand brand = (Brand) parent.getItemAtPosition(position);
			chooseItem = brand.brandName;
			searchType = Constant.SEARCH_TYPE_BRAND;// 品牌
			break;
		case CategoryFragment.TYPE_CIRCLE:
			BusinessCircle businessCircle = (BusinessCircle) parent
					.getItemAtPosition(position);
			chooseItem = businessCircle.name;
			searchType = Constant.SEARCH_TYPE_CIRCLE;// 商城圈
			break;
		}
		System.out.println("当前位置:" + chooseItem);
		// Extra keys are spelled exactly as here, including "SERACH"; the receiving activity has
		// to read these same strings.
		Intent intent = new Intent();
		intent.setClass(getActivity(), SearchResultActivity.class);
		intent.putExtra("PRODUCT_TITLE", chooseItem);
		intent.putExtra("SERACH_TYPE", searchType);
		intent.putExtra("SERACH_CATEGORY_ID", categoryId);
		startActivity(intent);

	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		getCategoryData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {

	}

}
