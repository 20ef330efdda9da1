/*
 * Shows a pull-to-refresh list of advertisement images that are fetched page by page from the
 * server, and opens a shop, product or web page when an entry is tapped. onCreate runs findViews,
 * init and addListeners in that order, and init sends the first request behind a loading dialog.
 * Each successful response appends to lst_images, which is the same list object the adapter holds,
 * and copies the page counters into Page. Pulling down clears the list and reloads page 1. Pulling
 * up requests the next page until Page.pageCount is passed, and a failure steps pageNo back so the
 * same page is requested again.
 */
package com.bm.zhengpinmao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.bean.RecommendAd;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CustomNetworkImageView;
import com.bm.zhengpinmao.views.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 推荐新闻Activity
 */
public class RecommandNewsActivity extends BaseActivity implements View.OnClickListener,
        PullToRefreshBase.OnRefreshListener2<ListView>, AdapterView.OnItemClickListener {
    private NavigationBar nvBar;
    private PullToRefreshListView lv_renews;
    private RecommandNewsAdapter adapter;

    /**
     * The adapter holds this same list by reference, so appending here and then notifying is
     * enough to show the new rows.
     */
    private List<RecommendAd> lst_images;
    /**
     * The handler is bound to the thread that constructs the activity, so the runnables it posts
     * run on the UI thread.
     */
    private Handler handler = new Handler();
    /**
     * Holds the pageNo and pageSize sent with each request and the pageCount reported by the
     * server; the pull-up handler reads pageCount to stop paging.
     */
    private Page Page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommandnews);
        findViews();
        init();
        addListeners();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void findViews() {
        nvBar = (NavigationBar) findViewById(R.id.navbar);
        lv_renews = (PullToRefreshListView) findViewById(R.id.lv_recommand_news);
    }

    @Override
    public void init() {
        Page = new Page(0, 1, 10, 0);
        nvBar.setTitle(R.string.home_hint4);
        // The list must exist before the adapter is created, because the adapter keeps this exact
        // instance.
        lst_images = new ArrayList<RecommendAd>();
        adapter = new RecommandNewsAdapter(lst_images, this);
        lv_renews.setAdapter(adapter);
        lv_renews.setMode(PullToRefreshBase.Mode.BOTH);
        loadingDialog.setMessage("获取数据中...");
        loadingDialog.show();
        doGetAdvertisement();
    }

    /**
     * Builds a GET query from the stored location name and id plus the current page, then sends
     * it; the result arrives in successListener or errorListener.
     */
    private void doGetAdvertisement() {
        StringBuffer sb = new StringBuffer();
        String areaid = SharedPreferencesHelper.getInstance(mActivity).getLocationId();
        Log.v("xsj", areaid);
        sb.append("?type=1&")
                .append("areaname=")
                .append(SharedPreferencesHelper.getInstance(this).getLocation())
                .append("&pageNo=").append(Page.pageNo)
                .append("&pageSize=").append(Page.pageSize);
        sb.append("&areaId=" + areaid);
        String url = Urls.GET_ADVERTISEMENTS_URL + sb.toString();
        HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
        request.HttpVolleyRequestGet(url, BaseData.class, RecommendAd.class, successListener(), errorListener());
    }

    private Response.Listener<BaseData> successListener() {
        return new Response.Listener<BaseData>() {

            @Override
            public void onResponse(BaseData response) {
                loadingDialog.dismiss();
                // Only status "1" counts as success; any other status is handled like a failed
                // page.
                if (response.status.equals("1")) {
                    for (RecommendAd i : lst_images)
                        System.out.println("src:" + i.imgsrc);
                    // Results are appended, not replaced, so pages pulled up accumulate; a
                    // pull-down reload relies on onPullDownToRefresh having cleared the list
                    // first.
                    lst_images.addAll(response.data.advertisementList);
                    Page.totalCount = response.page.totalCount;
                    Page.pageCount = response.page.pageCount;
                    adapter.refreshData(lst_images);
                    lv_renews.onRefreshComplete();
                } else {
                    ToastMgr.display("加载失败", 2);
                    // Stepping back keeps pageNo on the last page that actually loaded. For
                    // example, a failed request for page 3 leaves pageNo at 2, so the next pull-up
                    // asks for 3 again.
                    Page.pageNo--;
                    lv_renews.onRefreshComplete();
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError arg0) {
                // Also ends the pull-to-refresh animation so the list does not stay in its loading
                // state.
                loadingDialog.dismiss();
                Page.pageNo--;
                lv_renews.onRefreshComplete();
            }

        };
    }


    @Override
    public void addListeners() {
        lv_renews.setOnRefreshListener(this);
        lv_renews.setOnItemClickListener(this);
    }

    /**
     * Resets to page 1 and empties the list before requesting, so the reload replaces the old rows
     * instead of extending them.
     */
    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
        Page.pageNo = 1;
        lst_images.clear();
        adapter.notifyDataSetChanged();
        doGetAdvertisement();
    }

    /**
     * Advances the page first and then compares it with the pageCount from the last response. With
     * pageCount 3 and pageNo 3, the increment gives 4, no request is sent, and only the refresh
     * indicator is closed.
     */
    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
        Page.pageNo++;
        if (Page.pageNo > Page.pageCount) {
            ToastMgr.display("已到最后一页，再无数据", 2);
            // Completion is posted instead of called directly, so it runs after this refresh
            // callback returns.
            handler.post(runnable);
        } else {
            doGetAdvertisement();
        }
    }

    private Runnable runnable = new Runnable() {

        @Override
        public void run() {
            lv_renews.onRefreshComplete();
        }
    };

    /**
     * Routes by linkType. A linkType of 1 opens the product detail when productid is positive and
     * otherwise the shop detail for bussid. A linkType of 2 opens linkSrc in WebActivity. Any
     * other value does nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        RecommendAd bean = (RecommendAd) arg0.getItemAtPosition(arg2);
        if (bean != null) {
            if (bean.linkType == 1) {
                if (bean.productid <= 0) {
                    Intent intent = new Intent(mActivity, ShopsDetailActivity.class);
                    intent.putExtra("bid", bean.bussid);
                    startActivity(intent);
                } else {
                    Intent intent = new Intent(mActivity, ProductDetailActivity.class);
                    intent.putExtra("PRODUCT", bean.productid);
                    startActivity(intent);
                }
            } else if (bean.linkType == 2) {
                Intent intent = new Intent(mActivity, WebActivity.class);
                intent.putExtra("title", "广告");
                intent.putExtra("url", bean.linkSrc);
                startActivity(intent);
            }
        }
    }


    class RecommandNewsAdapter extends BaseAdapter {
        private List<RecommendAd> list;
        private Context context;

        public RecommandNewsAdapter(List<RecommendAd> list, Context context) {
            this.list = list;
            this.context = context;
        }

        /**
         * Always called with lst_images, so the reference stays the same and the call amounts to a
         * redraw.
         */
        private void refreshData(List<RecommendAd> list) {
            this.list = list;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return list.size();
        }

        @Override
        public Object getItem(int position) {
            return list.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Inflates a row only when the list has no recycled convertView, then loads imgsrc through
         * the app-wide image loader.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null)
                convertView = LayoutInflater.from(context).inflate(R.layout.item_reconmandnews, null);
            CustomNetworkImageView image = (CustomNetworkImageView) ViewHolder.get(convertView, R.id.civ_recommandnews);
            RecommendAd bean = list.get(position);
            image.setImageUrl(bean.imgsrc,App.getInstance().mImageLoader);
            return convertView;

        }

    }
}
