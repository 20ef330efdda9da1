/*
 * Shows the signed-in member's saved products and saved shops in one pull-to-refresh list, with
 * two tabs to switch between them. Each tab has its own list and Page. init starts both fetches,
 * and each response appends to its tab's list and calls refreshListView, which shows either the
 * list or an empty panel for the current tab. Pulling down clears and refetches the current tab,
 * and pulling up advances its page number until pageCount is passed. The cancel button gathers the
 * checked ids from the adapter's selection maps, posts them, and on success clears and reloads the
 * type the adapter is showing.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response.ErrorListener;
import com.android.volley.Response.Listener;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.MyCollectionAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.MyCollectionBean;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

public class MyCollectionActivity extends BaseActivity implements
		OnClickListener, OnRefreshListener2<ListView>, OnItemClickListener {
	private NavigationBar nvbar;
	private RelativeLayout rl_collection_1, rl_collection_2;
	private TextView tv_mycollection1, tv_mycollection2;
	private Button btn_collection_cancel;
	private RelativeLayout rl_collection_product,rl_collection_product_empty,rl_collection_shop_empty;
	private TextView tv_collection_product_empty,tv_collection_shops_empty;
	/**
	 * lst_mycb holds product rows and lst_mycb2 holds shop rows; responses append to them, and the
	 * adapter is handed the same list objects.
	 */
	private List<Object> lst_mycb, lst_mycb2;
	/**
	 * Tab index, 1 for products and 2 for shops; previous_position trails cur_positon until
	 * setState recolors the tab that was left.
	 */
	private int cur_positon = 1, previous_position = 1;
	private boolean isclick1 = false, isclick2 = false;
	private PullToRefreshListView lv_collection_common;
	/**
	 * Posts runnable to end the pull-up animation when no request is sent.
	 */
	private Handler handler = new Handler();
	private MyCollectionAdapter mc_adapter;
	/**
	 * page tracks product paging and page2 tracks shop paging; each is rebuilt on every fetch and
	 * keeps its pageNo only while its list is non-empty.
	 */
	private Page page;
	private Page page2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ucenter_mycollection);
		// Views must be looked up before init and addListeners touch them.
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		nvbar = (NavigationBar) findViewById(R.id.navbar);
		rl_collection_1 = (RelativeLayout) findViewById(R.id.rl_collection_1);
		rl_collection_2 = (RelativeLayout) findViewById(R.id.rl_collection_2);
		tv_mycollection1 = (TextView) findViewById(R.id.tv_mycollection_1);
		tv_mycollection2 = (TextView) findViewById(R.id.tv_mycollection_2);
		lv_collection_common = (PullToRefreshListView) findViewById(R.id.lv_collection_common);
		rl_collection_product = (RelativeLayout)findViewById(R.id.rl_collection_product);
		rl_collection_product_empty = (RelativeLayout) findViewById(R.id.rl_collection_product_empty);
		btn_collection_cancel =  (Button) findViewById(R.id.btn_collection_cancel);
		rl_collection_shop_empty = (RelativeLayout) findViewById(R.id.rl_collection_shop_empty);
		tv_collection_product_empty = (TextView) findViewById(R.id.tv_collection_product_empty);
		tv_collection_shops_empty =  (TextView) findViewById(R.id.tv_collection_shop_empty);
	}

	@Override
	public void init() {
		nvbar.setTitle(R.string.collection_mytitle);
		lst_mycb = new ArrayList<Object>();
		lst_mycb2 = new ArrayList<Object>();
		mc_adapter = new MyCollectionAdapter(MyCollectionActivity.this,
				lst_mycb);
		// The adapter starts in product mode, matching cur_positon 1.
		mc_adapter.initData(MyCollectionAdapter.TYPE_PRODUCT, lst_mycb);
		lv_collection_common.setAdapter(mc_adapter);
		// BOTH enables the pull-down and pull-up callbacks below.
		lv_collection_common.setMode(Mode.BOTH);
		
		// Both fetches start together and share one loading dialog, so whichever response arrives
		// first dismisses it.
		doGetProductData();
		doGetMyShopData();
	}
	
	/**
	 * ids is a comma-joined id list such as "7,9", built in onClick; the reply goes to
	 * cancelListener and failures go to the shared errorListener.
	 */
	public void doCancelData(String ids) {
		super.loadingDialog.setMessage("取消收藏数据中...");
		super.loadingDialog.show();
		
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId", SharedPreferencesHelper.getInstance(this).getUserID());
		map.put("ids", ids);
		
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.GET_CANCELSTORE_URL, map,
				BaseData.class, MyCollectionBean.class, cancelListener(), errorListener());
	}

	/**
	 * Only on status "1", reloads just the type the adapter currently shows; clearing the list
	 * first makes the fetch request page 1 again.
	 */
	private Listener<BaseData> cancelListener() {
		return new Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				MyCollectionActivity.this.loadingDialog.dismiss();
				
				if (response.status.equals("1")) {
					if (mc_adapter.getType() == MyCollectionAdapter.TYPE_PRODUCT) {
						lst_mycb.clear();
						doGetProductData();
					} else if (mc_adapter.getType() == MyCollectionAdapter.TYPE_SHOP) {
						lst_mycb2.clear();
						doGetMyShopData();
					}
				} else {
					ToastMgr.display("取消失败", 2);
				}
			}
		};
	}

	public void doGetProductData() {
		super.loadingDialog.setMessage("获取产品收藏数据中...");
		super.loadingDialog.show();

		// When the list is empty (first load, after a pull-down or a cancel) the page is 1,
		// otherwise it keeps the pageNo that onPullUpToRefresh advanced; because of the ternary,
		// page is never read while still null on the first call. Example: 10 rows loaded and
		// pageNo moved from 1 to 2 gives a request for pageNo 2, pageSize 10.
		page = new Page(0, lst_mycb.isEmpty() ? 1 : page.pageNo, 10, 0);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId", SharedPreferencesHelper.getInstance(this).getUserID());
		map.put("type", "product");
		// The request map carries strings only, so page numbers are sent as decimal text.
		map.put("pageNo", new StringBuilder(String.valueOf(page.pageNo))
				.toString());
		map.put("pageSize", new StringBuilder(String.valueOf(page.pageSize))
				.toString());

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.GET_MYCOLLECTION_URL,
				map, BaseData.class,
				MyCollectionBean.class, successListener(), errorListener());

	}

	/**
	 * Mirrors doGetProductData for shops, using page2 and lst_mycb2 and parsing rows as
	 * BusinessMan.
	 */
	public void doGetMyShopData() {
		super.loadingDialog.setMessage("获取店铺收藏数据中...");
		super.loadingDialog.show();

		page2 = new Page(0, lst_mycb2.isEmpty() ? 1 : page2.pageNo, 10, 0);

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("memberId", SharedPreferencesHelper.getInstance(this).getUserID());
		map.put("type", "shop");
		map.put("pageNo", new StringBuilder(String.valueOf(page2.pageNo))
				.toString());
		map.put("pageSize", new StringBuilder(String.valueOf(page2.pageSize))
				.toString());

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.GET_MYCOLLECTION_URL,
				map, BaseData.class,
				BusinessMan.class, successListener2(), errorListener());
	}

	/**
	 * Appends the returned shops and copies totalCount and pageCount from response.page, which
	 * onPullUpToRefresh compares against; refreshListView runs on both status branches so the pull
	 * header always resets.
	 */
	private Listener<BaseData> successListener2() {
		return new Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				MyCollectionActivity.this.loadingDialog.dismiss();
				if (response.status.equals("1")) {
					if (response.data != null) {
						if (response.data.shopStoreList != null) {
							lst_mycb2.addAll(response.data.shopStoreList);
							page2.totalCount = response.page.totalCount;
							page2.pageCount = response.page.pageCount;
							System.out.println("lst_mycb2:" + lst_mycb2.size());
						}
					}
					refreshListView();
				} else {
					ToastMgr.display("加载失败", 2);
					refreshListView();
				}

			}
		};

	}

	/**
	 * Shared by all three requests: dismisses the dialog, shows the no-connection message and
	 * still calls refreshListView so a pending refresh ends.
	 */
	private ErrorListener errorListener() {

		return new ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				MyCollectionActivity.this.loadingDialog.dismiss();
				ToastMgr.display(getResources().getString(
						R.string.general_no_internet), 2);
				refreshListView();
				System.out.println("err:" + error.getMessage());
			}
		};
	}

	/**
	 * Product counterpart of successListener2, filling lst_mycb from productStoreList and page
	 * from response.page.
	 */
	private Listener<BaseData> successListener() {
		return new Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				MyCollectionActivity.this.loadingDialog.dismiss();
				if (response.status.equals("1")) {
					if (response.data != null) {
						if (response.data.productStoreList != null) {
							lst_mycb.addAll(response.data.productStoreList);
							page.totalCount = response.page.totalCount;
							page.pageCount = response.page.pageCount;
							System.out.println("lst_mycb:" + lst_mycb.size());
						}
					}
					refreshListView();
				} else {
					ToastMgr.display("加载失败", 2);
					refreshListView();
				}
			}
		};
	}

	@Override
	public void addListeners() {
		rl_collection_1.setOnClickListener(this);
		rl_collection_2.setOnClickListener(this);
		btn_collection_cancel.setOnClickListener(this);
		lv_collection_common.setOnRefreshListener(this);
		lv_collection_common.setOnItemClickListener(this);

	}

	/**
	 * A tab click points the adapter at that tab's list and highlights the tab; setState at the
	 * end restores the colors of the tab that was left.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.rl_collection_1:
			mc_adapter.initData(MyCollectionAdapter.TYPE_PRODUCT, lst_mycb);
			tv_mycollection1.setTextColor(getResources().getColor(R.color.white));
			rl_collection_1.setBackgroundColor(getResources().getColor(
					R.color.main_selected));
			cur_positon = 1;
			refreshListView();
			break;
		case R.id.rl_collection_2:
			mc_adapter.initData(MyCollectionAdapter.TYPE_SHOP, lst_mycb2);
			tv_mycollection2.setTextColor(getResources().getColor(R.color.white));
			rl_collection_2.setBackgroundColor(getResources().getColor(
					R.color.main_selected));
			cur_positon = 2;
			refreshListView();
			break;
		case R.id.btn_collection_cancel:
			if (mc_adapter.getType() == MyCollectionAdapter.TYPE_PRODUCT) {
				
				
				// Walks every product row and reads its checked flag from the adapter's map; each
				// checked row is unchecked and its id added with a trailing comma. Example: rows 0
				// and 2 with ids 7 and 9 give "7,9,", trimmed below to "7,9".
				int size = lst_mycb.size();
				boolean isAnyoneChecked = false;
				StringBuffer sb = new StringBuffer();
				MyCollectionBean bean;
				int count = 0;
				
				for (int i = 0; i < size; i++) {
					if (mc_adapter.getIsProductSelected().get(i)) {
						isAnyoneChecked = true;
						
						mc_adapter.getIsProductSelected().put(i, false);
						
						bean = (MyCollectionBean) lst_mycb.get(i);
						System.out.println("id:" + bean.id);
						sb.append(bean.id).append(",");
						count++;
					}
				}
				
				// The length is above 0 only when at least one row was checked, so a request is
				// sent only then.
				if (sb != null && sb.toString().length() > 0) {
					String ids = sb.toString().substring(0, sb.toString().length() - 1);
					System.out.println("ids:" + ids);
					doCancelData(ids);
				}
				
				if (!isAnyoneChecked) {
					ToastMgr.display("请至少选择一件产品", 2);
				}
			} else if (mc_adapter.getType() == MyCollectionAdapter.TYPE_SHOP) {
				// Same gathering for shops, using the shop selection map and BusinessMan ids.
				int size = lst_mycb2.size();
				boolean isAnyoneChecked = false;
				StringBuffer sb = new StringBuffer();
				BusinessMan bean;
				int count = 0;
				
				for (int i = 0; i < size; i++) {
					if (mc_adapter.getIsShopSelected().get(i)) {
						isAnyoneChecked = true;
						
						mc_adapter.getIsShopSelected().put(i, false);
						
						bean = (BusinessMan) lst_mycb2.get(i);
						sb.append(bean.id).append(",");
						count++;
					}
				}
				
				if (sb != null && sb.toString().length() > 0) {
					String ids = sb.toString().substring(0, sb.toString().length() - 1);
					System.out.println("ids:" + ids);
					doCancelData(ids);
				}
				
				if (!isAnyoneChecked) {
					ToastMgr.display("请至少选择一个店铺", 2);
				}
			}
			break;
		}

		// Runs after every click, including cancel, but acts only when the tab has changed.
		setState();
	}

	/**
	 * Example: moving from products to shops leaves cur_positon 2 and previous_position 1, so tab
	 * 1 gets black text on green, the list is redrawn, and previous_position becomes 2.
	 */
	private void setState() {
		if (cur_positon != previous_position) {
			switch (previous_position) {
			case 1:
				tv_mycollection1.setTextColor(getResources().getColor(R.color.black));
				rl_collection_1.setBackgroundColor(getResources().getColor(
						R.color.general_green));
				break;

			case 2:
				tv_mycollection2.setTextColor(getResources().getColor(R.color.black));
				rl_collection_2.setBackgroundColor(getResources().getColor(
						R.color.general_green));
				break;
			}

			refreshListView();
			previous_position = cur_positon;
		}
	}

	/**
	 * Shows the current tab's list when it has rows and hands it to the adapter, or hides the list
	 * and shows that tab's empty panel; onRefreshComplete always runs so the pull header resets
	 * even when no refresh was in progress.
	 */
	private void refreshListView() {
		switch (cur_positon) {
		case 1:
			if (lst_mycb.size() > 0) {
				rl_collection_product_empty.setVisibility(View.GONE);
				rl_collection_shop_empty.setVisibility(View.GONE);
				rl_collection_product.setVisibility(View.VISIBLE);
				
				System.out.println("size:" + lst_mycb.size());
				mc_adapter.setDataAndType(lst_mycb, MyCollectionAdapter.TYPE_PRODUCT);
			} else {
				rl_collection_product_empty.setVisibility(View.VISIBLE);
				// The phrase is colored inside the panel's existing text, so that text must
				// contain it.
				tv_collection_product_empty.setText(changeTextColor("收藏产品", tv_collection_product_empty.getText().toString()));
				rl_collection_product.setVisibility(View.GONE);
				rl_collection_shop_empty.setVisibility(View.GONE);
			}
			
			break;
		case 2:
			if (lst_mycb2.size() > 0) {
				rl_collection_shop_empty.setVisibility(View.GONE);
				rl_collection_product_empty.setVisibility(View.GONE);
				rl_collection_product.setVisibility(View.VISIBLE);
				
				mc_adapter.setDataAndType(lst_mycb2, MyCollectionAdapter.TYPE_SHOP);
			} else {
				rl_collection_shop_empty.setVisibility(View.VISIBLE);
				tv_collection_shops_empty.setText(changeTextColor("收藏店铺", tv_collection_shops_empty.getText().toString()));
				rl_collection_product_empty.setVisibility(View.GONE);
				rl_collection_product.setVisibility(View.GONE);
			}
			
			break;
		default:
			break;
		}

		lv_collection_common.onRefreshComplete();
	}

	/**
	 * Clearing the list makes the fetch start from page 1, so the pageNo set just before is
	 * replaced when the Page is rebuilt.
	 */
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (cur_positon) {
		case 1:
			page.pageNo = 1;
			lst_mycb.clear();
			doGetProductData();
			break;
		case 2:
			page2.pageNo = 2;
			lst_mycb2.clear();
			doGetMyShopData();
			break;
		default:
			break;
		}

	}

	/**
	 * pageNo is raised before the check against the pageCount from the last response. Example:
	 * pageCount 3 and pageNo 3 become 4 > 3, so a message is shown and no request is made; with
	 * pageCount 0 the first pull-up stops the same way.
	 */
	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		switch (cur_positon) {
		case 1:
			page.pageNo++;
			if (page.pageNo > page.pageCount) {
				ToastMgr.display("已到最后一页，再无数据", 2);
				// No response will follow, so the posted runnable is what ends the pull-up
				// animation.
				handler.post(runnable);
				return;
			}
			doGetProductData();
			break;
		case 2:
			page2.pageNo++;
			if (page2.pageNo > page2.pageCount) {
				ToastMgr.display("已到最后一页，再无数据", 2);
				handler.post(runnable);

				return;
			}
			doGetMyShopData();// 获取列表数据
			break;
		}

	}

	/**
	 * Only ends the pull-to-refresh state; posted from onPullUpToRefresh when the last page has
	 * been passed.
	 */
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			lv_collection_common.onRefreshComplete();

		}
	};
	
	/**
	 * Colors the first occurrence of txt inside fathertxt with the main color. txt must be
	 * present, since indexOf returns -1 otherwise and setSpan rejects a negative start.
	 */
	private SpannableStringBuilder changeTextColor(String txt,
			String fathertxt) {
		int startindex = fathertxt.indexOf(txt);
		SpannableStringBuilder colored = new SpannableStringBuilder(fathertxt);
		ForegroundColorSpan colormain = new ForegroundColorSpan(getResources()
				.getColor(R.color.main));
		colored.setSpan(colormain, startindex, txt.length() + startindex,
				Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		return colored;
	}

	/**
	 * The row is read with getItemAtPosition and cast according to the adapter's current type. Its
	 * string id must parse as an int for Integer.parseInt, and it is passed to the detail screen
	 * under the extra key that screen reads.
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
		switch (mc_adapter.getType()) {
		case MyCollectionAdapter.TYPE_PRODUCT:
			MyCollectionBean collectionBean = (MyCollectionBean)arg0.getItemAtPosition(arg2);
			if (collectionBean.productId != null) {
				int id = Integer.parseInt(collectionBean.productId);
				Intent intent = new Intent(MyCollectionActivity.this, ProductDetailActivity.class);
				intent.putExtra("PRODUCT", id);
				startActivity(intent);
			}
			break;
		case MyCollectionAdapter.TYPE_SHOP:
			BusinessMan businessman = (BusinessMan)arg0.getItemAtPosition(arg2);
			if (businessman.busId != null) {
				Intent intent = new Intent(MyCollectionActivity.this, ShopsDetailActivity.class);
				int id_shop = Integer.parseInt(businessman.busId);
				intent.putExtra("bid", id_shop);
				startActivity(intent);
			}
			break;
		}
	}
}
