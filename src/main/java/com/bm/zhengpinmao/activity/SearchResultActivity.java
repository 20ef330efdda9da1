/*
 * Runs a product search from keys passed in the starting intent and shows the results in a
 * pull-to-refresh list, or a "search again" panel when nothing is found. init reads SERACH_KEY,
 * SERACH_TYPE and SERACH_CATEGORY_ID, where a non-empty PRODUCT_TITLE overrides the key. It then
 * fills the category bar from App and calls getData, which posts the search; the listeners append
 * results to data, the list the adapter shows. A new search from the search box or the category
 * bar resets page, clears data and calls getData again. Pull-up paging sets page.isUpToLoad so the
 * listeners know when a failed request must roll pageNo back.
 */
package com.bm.zhengpinmao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.SearchResultAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Brand;
import com.bm.zhengpinmao.bean.BusinessCircle;
import com.bm.zhengpinmao.bean.Category;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.CategoryBar;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.PopMenu;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 搜索结果类
 */
public class SearchResultActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, CategoryBar.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {
    private NavigationBar navbar;
    private PullToRefreshListView lv_productList;
    private SearchResultAdapter pladapter;
    private TextView tv_search;

    private CategoryBar category_bar;
    private List<Category> list_category;

    private EditText et_search;
    private ImageView iv_search;

    private PopMenu menu;

    /**
     * The result rows are shared with pladapter; every page is appended here, and every new search
     * clears the list.
     */
    private List<Product> data = new ArrayList<Product>();

    private Intent intent;
    private Page page;
    /**
     * Sent as the name parameter only while categoryId is 0.
     */
    private String searchKey = "";
    /**
     * Uses this screen's scheme (0 product, 1 shop, 2 brand, 3 circle, 4 category), which
     * getSearchType converts before the request is sent.
     */
    private int searchType = 0;
    /**
     * Non-zero only after a category pick, in which case the request sends pinId instead of name.
     */
    private int categoryId = 0;
    private TextView tv_re_search;
    private RelativeLayout rl_re_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_result);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void findViews() {
        navbar = (NavigationBar) findViewById(R.id.navbar);
        tv_search = (TextView) findViewById(R.id.tv_search);
        lv_productList = (PullToRefreshListView) findViewById(R.id.lv_my_product);
        category_bar = (CategoryBar) findViewById(R.id.category_bar);
        tv_re_search = (TextView) findViewById(R.id.tv_re_search);
        rl_re_search = (RelativeLayout) findViewById(R.id.rl_re_search);
        et_search  = (EditText) findViewById(R.id.et_search);
        iv_search = (ImageView) findViewById(R.id.iv_search);
    }

    @Override
    public void init() {
        page = new Page(0, 1, 15, 0);

        intent = getIntent();
        searchKey = intent.getStringExtra("SERACH_KEY");
        searchType = intent.getIntExtra("SERACH_TYPE", 0);
        categoryId = intent.getIntExtra("SERACH_CATEGORY_ID", 0);

        String title = intent.getStringExtra("PRODUCT_TITLE");
        if (title != null && title.length() > 0) {
            navbar.setTitle(title);
            searchKey = title;
        }

        // The bar is filled only when the category list exists; the brand and circle lists are
        // passed along with it.
        list_category = App.getInstance().getCategoryList();
        if (list_category != null) {
            category_bar.setData(list_category, App.getInstance().getBandList(), App
                    .getInstance().getCircleList());
        }

        //获取list数据
        pladapter = new SearchResultAdapter(this, data, searchType);
        lv_productList.setAdapter(pladapter);
        lv_productList.setMode(PullToRefreshBase.Mode.BOTH);
        // The PopMenu is not built here; initPopMenu defers its creation until tv_search has been
        // laid out.
        initPopMenu();
        getData();
    }


    /**
     * Builds POST parameters from the current search state. For example, searchType 2 with
     * categoryId 0 and key "abc" sends type "3" and name "abc" plus pageNo, pageSize and areaId.
     */
    private void getData() {
        loadingDialog.show();
        HashMap<String, String> params = new HashMap<String, String>();
        params.put("type", getSearchType(searchType));
        if (categoryId == 0) {
            params.put("name", searchKey);
        }
        // A page number at or below 0 is requested as page 1.
        if (page.pageNo <= 0)
            page.pageNo = 1;
        params.put("pageNo", page.pageNo + "");
        params.put("pageSize", page.pageSize + "");
        String areaid = SharedPreferencesHelper.getInstance(mActivity).getLocationId();
        Log.v("xsj", areaid);
        params.put("areaId", areaid);

        if (categoryId != 0) {
            params.put("pinId", categoryId + "");
        }

        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
        request.HttpVolleyRequestPost(Urls.SEARCH_RESULT, params, BaseData.class, Product.class,
                getListener(), getErrListener());
        System.out.println(params.toString());
    }

    /**
     * Runs after every successful response to choose between showing the result list and showing
     * the re-search panel.
     */
    private void setData() {
        if (data.size() <= 0) {
            rl_re_search.setVisibility(View.VISIBLE);
            pladapter.setType(searchType);
            // Tapping the panel focuses the search field and toggles the soft keyboard so a new
            // key can be typed straight away.
            tv_re_search.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    et_search.requestFocus();
                    InputMethodManager inputManager = (InputMethodManager) et_search.getContext()
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    inputManager.toggleSoftInput(et_search.getId(), 2);
                }
            });
        } else {
            rl_re_search.setVisibility(View.GONE);
            pladapter.setType(searchType);
        }
    }

    private void initMenu() {
        menu = new PopMenu(this, tv_search);
        // A category search (type 4) preselects menu item 0; every other type preselects its own
        // index.
        menu.setSelectedItem(searchType == 4 ? 0 : searchType);
    }

    @Override
    public void addListeners() {
        lv_productList.setOnItemClickListener(this);
        tv_search.setOnClickListener(this);
        iv_search.setOnClickListener(this);
        category_bar.setOnItemClickListener(this);
        lv_productList.setOnRefreshListener(this);
    }

    /**
     * Passes the tapped row's object as a Serializable extra named "itemView" to
     * ProductShopsListActivity.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, ProductShopsListActivity.class);
        intent.putExtra("itemView", (Serializable) parent.getItemAtPosition(position));
        startActivity(intent);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                menu.show();


                break;
            // Ignores empty input. Otherwise the type is taken from the menu, so the menu must
            // already exist. Shop searches (1) go to ShopsListActivity; any other search restarts
            // on page 1 with categoryId cleared, so the key is sent as name.
            case R.id.iv_search:
                String key = et_search.getText().toString().trim();
                if (key != null && key.length() > 0) {
                    searchType = menu.getSelectedItem();
                    searchKey = key;
                    if (searchType == 1) {//查商家
                        intent = new Intent(this, ShopsListActivity.class);
                        intent.putExtra("SERACH_KEY", searchKey);
                        startActivity(intent);
                    } else {
                        categoryId = 0;
                        page.pageNo = 1;
                        data.clear();
                        getData();
                    }
                } else {
                    ToastMgr.display("请输入查询关键字", 2);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Waits for tv_search to be laid out, removes the listener so it fires only once, then creates
     * the menu anchored to that view.
     */
    private void initPopMenu() {
        ViewTreeObserver vto = tv_search.getViewTreeObserver();
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @SuppressWarnings("deprecation")
            @Override
            public void onGlobalLayout() {
                tv_search.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                initMenu();
            }
        });
    }


    /**
     * Local searchType and categoryId shadow the fields, so nothing changes unless a valid id was
     * picked. Group 0 is a category (type 4, categoryId set), group 1 a brand (type 2) and group 2
     * a business circle (type 3). For brands and circles, categoryId stays 0, so the picked name
     * is sent as the key. An id of 0 or less, or any other group, is ignored.
     */
    @Override
    public void onItemClick(int groupPosition, Object item) {
        String chooseItem = "";
        int searchType = 0;
        int categoryId = 0;
        int tmpId = 0;
        switch (groupPosition) {
            case 0:
                chooseItem = ((Category) item).name;
                searchType = 4;
                tmpId = categoryId = ((Category) item).id;
                break;
            case 1:
                chooseItem = ((Brand) item).brandName;
                searchType = 2;
                tmpId = ((Brand) item).id;
                break;
            case 2:
                chooseItem = ((BusinessCircle) item).name;
                searchType = 3;
                tmpId = ((BusinessCircle) item).id;
                break;
        }
        if (tmpId > 0) {
            this.searchType = searchType;
            this.categoryId = categoryId;
            searchKey = chooseItem;
            navbar.setTitle(chooseItem);
            page.pageNo = 1;
            data.clear();
            getData();
        }
    }

    /**
     * Appends the returned list and stores pageCount. If a pull-up response has no list, the
     * increment made in onPullUpToRefresh is undone.
     */
    private Response.Listener<BaseData> getListener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData res) {
                loadingDialog.dismiss();
                if (res.data != null && res.data.list != null) {
                    data.addAll(res.data.list);
                    page.pageCount = res.page.pageCount;
                } else if (page.isUpToLoad) {
                    page.pageNo--;
                }
                setData();
                lv_productList.onRefreshComplete();
            }
        };
    }

    /**
     * Only a pull-up request rolls back pageNo on error; a failed pull-down or new search keeps
     * its page 1.
     */
    private Response.ErrorListener getErrListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                if (page.isUpToLoad)
                    page.pageNo--;
                pladapter.notifyDataSetChanged();
                loadingDialog.dismiss();
                lv_productList.onRefreshComplete();
            }
        };
    }

    /**
     * Clears isUpToLoad so that a failed reload does not step pageNo below the page it requested.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        page.pageNo = 1;
        page.isUpToLoad = false;
        data.clear();
        getData();
    }

    /**
     * Sets isUpToLoad before checking the bound so the listeners know to roll back. For example,
     * with pageCount 2, pageNo 2 becomes 3, which exceeds the count, so only a toast is shown and
     * a posted runnable closes the refresh indicator.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        page.pageNo++;
        page.isUpToLoad = true;
        if (page.pageNo > page.pageCount) {
            ToastMgr.display("已经到底了!", 2);
            mHandler.post(mRefreshCompleted);
        } else {
            getData();
        }
    }

    private Runnable mRefreshCompleted = new Runnable() {

        @Override
        public void run() {
            lv_productList.onRefreshComplete();
        }
    };

    /**
     * 获取searchType对应接口所需的类型
     */
    public static String getSearchType(int searchType) {
        // Maps the screen index to the server's type code; for example, 3 (circle) gives "2". Any
        // value outside 0 to 4 returns an empty string.
        String str = "";
        switch (searchType) {
            case 0: //商品
                str = "1";
                break;
            case 1: //商家
                str = "4";
                break;
            case 2://品牌
                str = "3";
                break;
            case 3://商圈
                str = "2";
                break;
            case 4://分类
                str = "0";
                break;
        }

        return str;
    }
}
