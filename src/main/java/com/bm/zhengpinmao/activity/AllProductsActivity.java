/*
 * Shows a paged, pull-to-refresh grid of products fetched by the category from the "TYPE" extra,
 * the "SEARCH_KEY" keyword and the chosen sort option. onCreate finds the views, creates the page
 * state, then init reads the extras, sets the title and requests page one. Each successful
 * response rebuilds the adapter from the accumulated product list. commentPage is shared by every
 * path: pull-down and sort reset pageNo to 1, pull-up increments it, and failed or empty responses
 * step it back. Tapping an item opens the product detail screen for that product's id.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.OtherProductsAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.bean.TypepdList;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.SortMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

public class AllProductsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, SortMenu.OnSortItemClickedListener,
		PullToRefreshBase.OnRefreshListener2<GridView> {

	private PullToRefreshGridView gv_products;
	private OtherProductsAdapter adapter;
	private Page commentPage;
	private NavigationBar navbar;
	private RelativeLayout rl_re_search;
	private TextView tv_re_search;
	int  LinkNum= 0;
	private List<Product> products;
	private TypepdList type;
	private String searchKey = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_products);
		loadingDialog.show();
		findViews();
		// The page state must exist before init(), because init calls getData, which reads pageNo
		// and pageSize.
		commentPage = new Page(0, 1, 8, 0);
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		gv_products = (PullToRefreshGridView) findViewById(R.id.gv_products);
		navbar = (NavigationBar) findViewById(R.id.navbar);
		rl_re_search = (RelativeLayout) findViewById(R.id.rl_re_search);
		tv_re_search = (TextView) findViewById(R.id.tv_re_search);
	}

	@Override
	public void init() {
		type = (TypepdList) getIntent().getSerializableExtra("TYPE");
		searchKey = getIntent().getStringExtra("SEARCH_KEY");
		// Each later setTitle overrides the earlier one, so the type name beats the search key,
		// which beats the "all products" label.
		if(type!=null&&type.id<=0&&(searchKey==null||searchKey.length()<=0)){
			navbar.setTitle("全部产品");
		}
		if(searchKey!=null&&searchKey.length()>=0){
			navbar.setTitle(searchKey);
		}
		if(type!=null&&type.typeName!=null){
			navbar.setTitle(type.typeName);
		}
		// Passing this makes sort picks arrive in onSortItemClicked.
		navbar.showSortBtn(0,null,this);
		
		getData();
		// The refresh listener is attached only after the first request is sent.
		gv_products.setOnRefreshListener(this);
	}

	/**
	 * Called on every successful response, so it replaces the adapter rather than updating the old
	 * one.
	 */
	public void setadapter() {
		adapter = new OtherProductsAdapter(this, products);
		gv_products.setAdapter(adapter);
		// Mode.BOTH enables both pull-down and pull-up gestures, and only once data has arrived.
		gv_products.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void addListeners() {
		gv_products.setOnItemClickListener(this);
		tv_re_search.setOnClickListener(this);
	}

	private void getData() {
		String url = Urls.ALL_PRODUCTS_URL;
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
		HashMap<String, String> pMap = new HashMap<String, String>();
		pMap.put("busId", type.busId+"");
		if(type!=null&&type.id>0){
			pMap.put("typeId", type.id+"");
		}else
			System.out.println("typeid没传值");
		if(searchKey!=null)
			pMap.put("title", searchKey);
		else
			System.out.println("title没传值");
		// The sort position picked in the sort menu is sent as "link"; it starts at 0.
		pMap.put("link", LinkNum+"");
		
		pMap.put("pageNo", commentPage.pageNo+"");
		pMap.put("pageSize", commentPage.pageSize+"");
		System.out.println("busId"+type.busId+"typeId"+type.id+"link"+LinkNum+"title"+searchKey
				+"pageno"+commentPage.pageNo+"pagesize"+commentPage.pageSize);
		
		request.HttpVolleyRequestPost(url, pMap, BaseData.class, null,
				listener(), errorListener());
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				System.out.println("网络错误");
				loadingDialog.dismiss();
				// Steps pageNo back so the next pull-up asks for the same page again.
				commentPage.pageNo--;
			}
		};
	}

	private Response.Listener<BaseData> listener() {

		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				if(response.status.equals("1")){
				System.out.println("进入获取数据");
				if (response.data!=null&&response.page!=null) {
					// From page two on, the held items are put in front of the new ones; for
					// example, 8 held plus 8 new gives 16. Page one replaces the list.
					if (commentPage.pageNo > 1) response.data.myPdlist.addAll(0, products);
					products = response.data.myPdlist;
					setadapter();
					commentPage.totalCount = response.page.totalCount;
					// pageCount from the server bounds pull-up loading in onPullUpToRefresh.
					commentPage.pageCount = response.page.pageCount;
					
					if(products!=null&&products.size()>0){
						rl_re_search.setVisibility(View.GONE);
					}else{
						rl_re_search.setVisibility(View.VISIBLE);
					}
				}}else{
					System.out.println("无数据");
					// A status other than "1" rolls the page back, just as a network error does,
					// and shows the re-search bar.
					commentPage.pageNo--;
					rl_re_search.setVisibility(View.VISIBLE);
				}
			};

		};

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(this, ProductDetailActivity.class);
		// position indexes products, the same list the adapter was built from.
		intent.putExtra("PRODUCT", products.get(position).id);
		startActivity(intent);
	}

	@Override
	public void onSortItemClicked(int position, String sort) {
		this.LinkNum = position;
		// Restarting at page 1 makes the sorted result replace the list instead of being appended
		// to it.
		commentPage.pageNo = 1;
		getData();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_re_search:
			finish();
			break;
		default:
			break;
		}
	}

	private Runnable mRefreshCompleted = new Runnable() {
		@Override
		public void run() {
			gv_products.onRefreshComplete();
		}
	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		commentPage.pageNo = 1;
		getData();
		// Completion is posted right away, not when the response comes, so the refresh indicator
		// stops before the data arrives.
		mHandler.post(mRefreshCompleted);
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		commentPage.pageNo++;
		// For example, with pageCount 3, a pull from page 3 makes pageNo 4, so no request is sent
		// and only the toast shows.
		if (commentPage.pageNo > commentPage.pageCount) {
			ToastMgr.display("已经到底了!", 2);
			mHandler.post(mRefreshCompleted);
		} else {
			getData();
			mHandler.post(mRefreshCompleted);
		}
	}
}
