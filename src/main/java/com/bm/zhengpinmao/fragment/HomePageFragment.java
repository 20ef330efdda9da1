/*
 * Home screen fragment that shows a list of promotions loaded by pulling up, under an inflated
 * header holding a search box, a single new-item banner and an ads fragment. Setup runs from
 * onViewCreated: views are found, the header is inflated and wired into the list, and then the
 * new-item, promotion and ad requests go out. Those requests use the city name and area id read
 * from shared preferences. Promotion pages accumulate in sales while page tracks the page number
 * and count, and each pull-up either requests the next page or stops after the last one. Returning
 * from city selection clears the list, resets paging and reloads every section.
 */
package com.bm.zhengpinmao.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.AskToBuyActivity;
import com.bm.zhengpinmao.activity.ComplainActivity;
import com.bm.zhengpinmao.activity.ProductDetailActivity;
import com.bm.zhengpinmao.activity.RecommandNewsActivity;
import com.bm.zhengpinmao.activity.SearchResultActivity;
import com.bm.zhengpinmao.activity.SelectCityActivity;
import com.bm.zhengpinmao.activity.ShopsDetailActivity;
import com.bm.zhengpinmao.activity.ShopsListActivity;
import com.bm.zhengpinmao.activity.WebActivity;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.bean.RecommendAd;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CustomNetworkImageView;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.PopMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Constant;
import com.bm.zhengpinmao.utils.constant.Urls;

public class HomePageFragment extends Fragment implements View.OnClickListener,
		PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
	/**
	 * Captured in onCreateView and used as the context for inflation, the loading dialog,
	 * preferences and every intent.
	 */
	private Activity mActivity;
	private PullToRefreshListView lv_sale;
	private RecommendAdFragment ad;
	private NavigationBar navbar;
	private RecommendAd newAd;

	private TextView tv_search;
	private CustomNetworkImageView newImage;
	private LinearLayout ll_complain, ll_new_more;
	private ImageView iv_home_search;
	private EditText et_search;

	/**
	 * Promotions from every loaded page, appended in order; SaleAdapter reads this list directly,
	 * so each change is followed by notifyDataSetChanged.
	 */
	private List<RecommendAd> sales = new ArrayList<RecommendAd>();
	private SaleAdapter adapter;

	private LoadingDialog loadingDialog;
	private Page page;

	/**
	 * City name from shared preferences, refreshed by getLocateCity and sent as areaname with both
	 * the new-item and the promotion requests.
	 */
	private String locateCity = "";

	private Handler handler = new Handler();
	/**
	 * Used only once the last page has been passed: posting ends the pull-up indicator after
	 * onPullUpToRefresh has returned rather than inside it.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			lv_sale.onRefreshComplete();
			adapter.notifyDataSetChanged();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_homepage, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		findViews(view);
		// init must run before addListeners, because the search text, the more link, the search
		// icon and the banner are only found inside the header that initList inflates.
		init();
		addListeners();
		super.onViewCreated(view, savedInstanceState);
	}

	@Override
	public void onResume() {
		// Re-reads the stored city on each resume so the navigation bar shows it whenever the
		// fragment comes back to the foreground.
		getLocateCity();
		super.onResume();
	}

	private void findViews(View view) {
		navbar = (NavigationBar) view.findViewById(R.id.navbar);
		lv_sale = (PullToRefreshListView) view.findViewById(R.id.lv_sale);
		// Only these three views live in the fragment layout; the rest sit in the list header
		// looked up in initList.
		ll_complain = (LinearLayout) view.findViewById(R.id.ll_complain);

	}

	private void init() {
		navbar.setHomePageButtons(this, this);
		loadingDialog = new LoadingDialog(mActivity);
		// Fresh paging state; its pageNo and pageSize go out with each promotion request.
		page = new Page(0, 1, 15, 0);
		// Runs before the requests below so locateCity is filled when they build their parameters.
		getLocateCity();
		initList();
		getNewData();
		getSalesData();
		initPopMenu();
	}

	private void addListeners() {
		tv_search.setOnClickListener(this);
		ll_complain.setOnClickListener(this);
		ll_new_more.setOnClickListener(this);
		iv_home_search.setOnClickListener(this);
		newImage.setOnClickListener(this);

	}

	@SuppressLint("InflateParams")
	private void initList() {
		View view = LayoutInflater.from(mActivity).inflate(
				R.layout.layout_home_header, null);
		lv_sale.getRefreshableView().addHeaderView(view);
		lv_sale.getRefreshableView().setDividerHeight(0);
		lv_sale.getRefreshableView().setOnItemClickListener(this);
		lv_sale.setOnRefreshListener(this);
		// Only pulling from the end is enabled, so loading more goes through onPullUpToRefresh.
		lv_sale.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		// The ads fragment is found by id in the fragment manager and asked for type 1 ads; the
		// same lookup and call are repeated after a city change.
		ad = (RecommendAdFragment) getFragmentManager().findFragmentById(
				R.id.fr_ads);
		tv_search = (TextView) view.findViewById(R.id.tv_search);
		newImage = (CustomNetworkImageView) view.findViewById(R.id.iv_new);
		ll_new_more = (LinearLayout) view.findViewById(R.id.ll_new_more);
		et_search = (EditText) view.findViewById(R.id.et_search);
		iv_home_search = (ImageView) view.findViewById(R.id.iv_home_search);
		adapter = new SaleAdapter();
		ad.getAds("1");
		Log.v("xsj", "广告加载");
		lv_sale.setAdapter(adapter);
	}

	private void getNewData() {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("type", "1");
		params.put("areaname", locateCity);
		params.put("pageNo", "1");
		// A page size of 1 asks for a single item, which drives the one banner image.
		params.put("pageSize", "1");
		String areaid = SharedPreferencesHelper.getInstance(mActivity)
				.getLocationId();
		params.put("areaId", areaid);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.GET_ADVERTISEMENTS_URL,
				params, BaseData.class, Product.class, getListener(),
				getErrListener());
	}

	/**
	 * 获取特价数据
	 */
	private void getSalesData() {

		// The dialog shown here is dismissed by both the success callback and the error callback.
		loadingDialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("pageNo", page.pageNo + "");
		params.put("pageSize", page.pageSize + "");
		params.put("areaname", locateCity);
		String areaid = SharedPreferencesHelper.getInstance(mActivity)
				.getLocationId();
		params.put("areaId", areaid);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.PROMOTION, params,
				BaseData.class, Product.class, getSalesListener(),
				getSalesErrListener());
		System.out.println(params.toString());
	}

	/**
	 * 获取当前城市名及id
	 */
	private void getLocateCity() {
		locateCity = SharedPreferencesHelper.getInstance(mActivity)
				.getLocation();
		SharedPreferencesHelper.getInstance(mActivity).getLocationId();
		Log.v("xsj", "locate:" + locateCity);
		navbar.setLocateCity(locateCity);
	}

	/**
	 * 获取新品成功回调
	 */
	private Response.Listener<BaseData> getListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData res) {
				// A status of "1" marks success; with any other status the banner is left as it
				// was.
				if (res.status.equals("1")) {
					Log.v("xsj", "新品");
					if (res.data.advertisementList != null
							&& res.data.advertisementList.size() > 0) {
						// Only the first advertisement is used; its imgsrc is loaded into the
						// banner through the shared image loader.
						newAd = (RecommendAd) res.data.advertisementList.get(0);
						newImage.setImageUrl(newAd.imgsrc,
								App.getInstance().mImageLoader);
					} else {
						newImage.setImageUrl("", App.getInstance().mImageLoader);
					}
				}
			}
		};
	}

	/**
	 * 获取新品失败回调
	 */
	private Response.ErrorListener getErrListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
			}
		};
	}

	/**
	 * 获取特价成功回调
	 */
	private Response.Listener<BaseData> getSalesListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(final BaseData res) {
				loadingDialog.dismiss();
				// The refresh indicator is ended on every response, whatever its status.
				lv_sale.onRefreshComplete();
				if (res.status.equals("1")) {
					// Results are appended, so page 1 followed by page 2 gives 30 rows with a page
					// size of 15.
					sales.addAll(res.data.promotionList);
					// pageCount is taken from each response, so the end check in onPullUpToRefresh
					// uses the latest count.
					page.pageCount = res.page.pageCount;
					adapter.notifyDataSetChanged();
				} else if (page.isUpToLoad) {
					page.pageNo--;
				}

			}
		};
	}

	/**
	 * 获取特价失败回调
	 */
	private Response.ErrorListener getSalesErrListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				// Same rollback as for a failing status: a network error while loading page 3
				// leaves pageNo at 2.
				if (page.isUpToLoad)
					page.pageNo--;
				lv_sale.onRefreshComplete();
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_search:// 显示popmenu菜单
			menu.show();
			break;
		case R.id.ll_location:// 更换地址全部页面刷新
			Intent intent = new Intent(mActivity, SelectCityActivity.class);
			intent.putExtra("LOCATE_CITY", locateCity);
			// SELECT_CITY must match the request code handled in onActivityResult.
			startActivityForResult(intent, Constant.SELECT_CITY);
			break;
		case R.id.ll_ask_to_buy:
			intent = new Intent(mActivity, AskToBuyActivity.class);
			startActivity(intent);
			break;
		case R.id.iv_home_search:// 搜索
			// The trimmed text must be non-empty; otherwise a toast asks for a keyword and no
			// screen is opened.
			String key = et_search.getText().toString().trim();
			if (key != null && key.length() > 0) {
				// The popup menu's selection picks the target: the shop type opens the shop list,
				// and any other type opens the general results with that type passed along.
				if (menu.getSelectedItem() == Constant.SEARCH_TYPE_SHOP) {// 搜索商铺
					Intent intent1 = new Intent(mActivity,
							ShopsListActivity.class);
					intent1.putExtra("SERACH_KEY", key);
					startActivity(intent1);
				} else {
					Intent intent1 = new Intent(mActivity,
							SearchResultActivity.class);
					intent1.putExtra("SERACH_KEY", key);
					intent1.putExtra("SERACH_TYPE", menu.getSelectedItem());
					startActivity(intent1);
				}
			} else
				ToastMgr.display("请输入查询关键字", 2);
			break;
		case R.id.ll_complain:
			Intent iten = new Intent(mActivity, ComplainActivity.class);
			startActivity(iten);
			break;
		// The more link and the banner image both open the same new-items screen.
		case R.id.ll_new_more:
		case R.id.iv_new:
			intent = new Intent(mActivity, RecommandNewsActivity.class);
			startActivity(intent);
			break;
		}
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {

	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// Example: with pageCount 3 and pageNo 3, a pull makes pageNo 4, which exceeds the count,
		// so a toast shows and the indicator is ended without a request.
		page.pageNo++;
		page.isUpToLoad = true;
		if (page.pageNo > page.pageCount) {
			ToastMgr.display("已经到底了!", 2);
			handler.post(runnable);
		} else {
			getSalesData();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful result is acted on; if the city picker is cancelled, nothing changes.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case Constant.SELECT_CITY:
				// The centre navigation fragment is refreshed first, then the stored city is
				// re-read so the requests below use the new city and area id.
				CenterNavFragment fragment = (CenterNavFragment) getActivity()
						.getSupportFragmentManager().findFragmentById(
								R.id.fr_centernav);
				fragment.getData();
				getLocateCity();
				getNewData();
				// The old city's promotions are cleared and the empty list is shown before paging
				// restarts from a new Page.
				sales.clear();
				adapter.notifyDataSetChanged();
				page = new Page(0, 1, 15, 0);
				getSalesData();
				ad = (RecommendAdFragment) getFragmentManager()
						.findFragmentById(R.id.fr_ads);
				ad.getAds("1");
				break;
			default:
				break;
			}
		}
	}

	/**
	 * 综合搜索下拉
	 */
	private PopMenu menu;

	private void initPopMenu() {
		// PopMenu is built only after the first global layout, once tv_search has been laid out;
		// the listener then removes itself so the menu is created once, and menu stays null until
		// then.
		ViewTreeObserver vto = tv_search.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				tv_search.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				menu = new PopMenu(mActivity, tv_search);
				menu.setSelectedItem(0);
			}
		});
	}

	/**
	 * 广告列表点击事件 广告类型（1商品，2网页广告）
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Positions 0 and 1 are treated as header rows, so the promotion index is position minus
		// 2; tapping position 2 opens sales.get(0).
		if (position != 0 && position != 1) {
			RecommendAd ad = sales.get(position - 2);
			// linkType 1 opens the product, or the shop when productid is zero or below; linkType
			// 2 opens linkSrc in the web screen; any other type does nothing.
			if (ad.linkType == 1) {
				if (ad.productid <= 0) {
					Intent intent = new Intent(mActivity,
							ShopsDetailActivity.class);
					intent.putExtra("bid", ad.bussid);
					startActivity(intent);
				} else {
					Intent intent = new Intent(mActivity,
							ProductDetailActivity.class);
					intent.putExtra("PRODUCT", ad.productid);
					startActivity(intent);
				}
			} else if (ad.linkType == 2) {
				Intent intent = new Intent(mActivity, WebActivity.class);
				intent.putExtra("title", "广告");
				intent.putExtra("url", ad.linkSrc);
				startActivity(intent);
			}
		}
	}

	/**
	 * Adapter over sales that shows each promotion's image in an item_sale row, reusing the
	 * recycled row view when one is passed in.
	 */
	class SaleAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return sales.size();
		}

		@Override
		public Object getItem(int position) {
			return sales.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = LayoutInflater.from(mActivity).inflate(
						R.layout.item_sale, null);
			CustomNetworkImageView image = ViewHolder.get(convertView,
					R.id.iv_sale);
			image.setImageUrl(sales.get(position).imgsrc, App.getInstance().mImageLoader);
			return convertView;
		}
	}
}
