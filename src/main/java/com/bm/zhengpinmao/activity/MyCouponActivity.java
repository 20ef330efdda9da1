/*
 * Shows the signed-in member's coupons in a pull-to-refresh list split across three tabs. The tab
 * index is also the status sent to the server and the adapter's display type. Tapping a tab
 * recolors it, and setState then restores the old tab, clears the list and fetches page one for
 * the new status. Each fetch posts memberId, status, pageNo and pageSize. The success listener
 * flattens the per-business coupon groups into list_coupon and copies the paging totals into page.
 * refreshListView then redraws the adapter, toggles the empty panel and ends the pull animation.
 * Pull-down reloads page one, and pull-up appends the next page until pageCount is passed.
 */
package com.bm.zhengpinmao.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Coupon;
import com.bm.zhengpinmao.bean.CouponBean;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

public class MyCouponActivity extends BaseActivity implements
		View.OnClickListener, PullToRefreshBase.OnRefreshListener2<ListView>{
	
    private RelativeLayout rl_coupon_1;
    private RelativeLayout rl_coupon_2;
    private RelativeLayout rl_coupon_3;
    private NavigationBar nvbar;
    private RelativeLayout rl_coupon_empty;
    private TextView tv_coupon_empty;
    private TextView tv_coupon_1;
    private TextView tv_coupon_2;
    private TextView tv_coupon_3;
    
    private PullToRefreshListView lv_coupon_common;
    private MyCouponAdapter adapter;
    /**
     * Paging state: null until the first fetch and replaced on every fetch. Its pageCount and
     * totalCount come from the last successful response.
     */
    private Page page;
    private List<Coupon> list_coupon;
    /**
     * Selected tab, 0 to 2. It equals the status query value and the adapter's NOT_USED,
     * ALREADY_USED and FAILURE constants.
     */
    private int cur_positon = 0;
    /**
     * Tab selected before the latest click. setState compares it with cur_positon to decide
     * whether to repaint and refetch.
     */
    private int previous_position = 0;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_ucenter_coupon);
	findViews();
	init();
	addListeners();
    }
    @Override
    public void onClick(View v) {
	// Only paints the tapped tab as selected. Undoing the previous tab and reloading happen in
	// setState.
	switch (v.getId()) {
	case R.id.rl_coupon_1:
	    tv_coupon_1.setTextColor(getResources().getColor(R.color.white));
	    rl_coupon_1.setBackgroundColor(getResources().getColor(R.color.main_selected));
	    cur_positon=0;
	    break;
	case R.id.rl_coupon_2:
	    tv_coupon_2.setTextColor(getResources().getColor(R.color.white));
	    rl_coupon_2.setBackgroundColor(getResources().getColor(R.color.main_selected));
	    cur_positon=1;
	    break;
	case R.id.rl_coupon_3:
	    tv_coupon_3.setTextColor(getResources().getColor(R.color.white));
	    rl_coupon_3.setBackgroundColor(getResources().getColor(R.color.main_selected));
	    cur_positon=2;
	    break;

	default:
	    break;
	}
	setState();
    }
    @Override
    public void findViews() {
	nvbar = (NavigationBar) findViewById(R.id.navbar);
	rl_coupon_1=(RelativeLayout) findViewById(R.id.rl_coupon_1);
	rl_coupon_2=(RelativeLayout) findViewById(R.id.rl_coupon_2);
	rl_coupon_3=(RelativeLayout) findViewById(R.id.rl_coupon_3);
	tv_coupon_1=(TextView) findViewById(R.id.tv_coupon_1);
	tv_coupon_2=(TextView) findViewById(R.id.tv_coupon_2);
	tv_coupon_3=(TextView) findViewById(R.id.tv_coupon_3);
	lv_coupon_common=(PullToRefreshListView) findViewById(R.id.lv_coupon_common);
	rl_coupon_empty=(RelativeLayout) findViewById(R.id.rl_coupon_empty);
	tv_coupon_empty=(TextView) findViewById(R.id.tv_coupon_empty_txt);
    }
    @Override
    public void init() {
	nvbar.setTitle(R.string.coupon_mytitle);
	list_coupon = new ArrayList<Coupon>();
	adapter=new MyCouponAdapter(list_coupon, this);
	lv_coupon_common.setAdapter(adapter);
	lv_coupon_common.setMode(PullToRefreshBase.Mode.BOTH);
	// The initial load uses status 0, which matches cur_positon's starting value, so the first tab
	// is the one shown.
	doGetMyCouponData(0);
    }
    private void doGetMyCouponData(int status) {
	loadingDialog.setMessage("获取优惠券数据中..");
	loadingDialog.show();
	// With an empty list the request starts at page one; otherwise it keeps the previous pageNo,
	// which pull-up has already advanced. On the first call page is still null, but the empty list
	// short-circuits the ternary, so page.pageNo is not read.
	page = new Page(0, list_coupon.isEmpty() ? 1 : page.pageNo, 10, 0);
	HashMap<String, String> params= new HashMap<String, String>();
	params.put("memberId", SharedPreferencesHelper.getInstance(this).getUserID());
	params.put("status", status+"");
	params.put("pageNo", page.pageNo+"");
	params.put("pageSize", page.pageSize+"");
	System.out.println(params.toString());
	HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>();
	request.HttpVolleyRequestPost(Urls.GET_MYCOUPON_URL, params,BaseData.class,CouponBean.class,
		successListener(), errorListener());
    }
    private Response.ErrorListener errorListener() {
	return new Response.ErrorListener() {
	    @Override
	    public void onErrorResponse(VolleyError arg0) {
		loadingDialog.dismiss();
		ToastMgr.display(getResources().getString(R.string.general_no_internet), 2);
		// Redrawing with whatever list_coupon already holds also ends the pull animation, and it
		// shows the empty panel when nothing is loaded.
		refreshListView();
	    }
	};
    }
    private Response.Listener<BaseData> successListener() {
	return new Response.Listener<BaseData>() {
	    @Override
	    public void onResponse(BaseData response) {
	        loadingDialog.dismiss();
	        // Any status other than "1" leaves list_coupon untouched, but both branches still call
	        // refreshListView so the loading state ends.
	        if (response.status.equals("1")) {
	            if (response.data!=null&&response.data.couponOfBussManList!=null) {
		    	List<CouponBean> list=response.data.couponOfBussManList;
		    	// Coupons are appended group by group in server order, so the coupons of one
		    	// business stay adjacent, which the adapter's header logic depends on.
		    	for (CouponBean couponBean : list) {
		    	    list_coupon.addAll(couponBean.couponList);
		    	}
		    	System.out.println("list.size:"+list.size()+" list_coupon:"+list_coupon.size());
		    	// onPullUpToRefresh compares the advanced pageNo against this pageCount.
		    	page.totalCount=response.page.totalCount;
		    	page.pageCount=response.page.pageCount;
	            }
	            refreshListView();
	        } else {
	            refreshListView();
	        }
	    }
	};
    }
    private void setState() {
	// Re-tapping the selected tab does nothing here, so no duplicate request is sent.
	if (cur_positon!=previous_position) {
	    switch (previous_position) {
	    case 0:
		tv_coupon_1.setTextColor(getResources().getColor(R.color.black));
		rl_coupon_1.setBackgroundColor(getResources().getColor(R.color.general_green));
		break;
	    case 1:
		tv_coupon_2.setTextColor(getResources().getColor(R.color.black));
		rl_coupon_2.setBackgroundColor(getResources().getColor(R.color.general_green));
		break;
	    case 2:
		tv_coupon_3.setTextColor(getResources().getColor(R.color.black));
		rl_coupon_3.setBackgroundColor(getResources().getColor(R.color.general_green));
		break;

	    default:
		break;
	    }
	    // Clearing first makes doGetMyCouponData request page one for the new status.
	    list_coupon.clear();
	    doGetMyCouponData(cur_positon);
	    // Updated after the request starts, so the next tab change knows which tab to repaint in
	    // the unselected colors.
	    previous_position=cur_positon;
	}
    }
    /**
     * Passes the same list instance and the current tab as the display type, so every row in one
     * refresh gets the same style. The empty panel's message depends on the tab, and only the
     * first tab's message gets a highlighted word through changeTextColor.
     */
    private void refreshListView() {
        switch (cur_positon) {
        case 0:
            adapter.refreshData(list_coupon,MyCouponAdapter.NOT_USED);
            if (list_coupon.size()>0) {
        	rl_coupon_empty.setVisibility(View.GONE);
            }else {
        	rl_coupon_empty.setVisibility(View.VISIBLE);
        	tv_coupon_empty.setText(changeTextColor("领取",
        		"目前还没有未使用的优惠卷哦~\n赶紧去商铺 领取 吧~"));
            }
            break;
        case 1:
            adapter.refreshData(list_coupon,MyCouponAdapter.ALREADY_USED);
            if (list_coupon.size()>0) {
        	rl_coupon_empty.setVisibility(View.GONE);
            }else {
        	rl_coupon_empty.setVisibility(View.VISIBLE);
        	tv_coupon_empty.setText("目前还没有已使用的优惠卷哦~");
            }
            break;
        case 2:
            adapter.refreshData(list_coupon,MyCouponAdapter.FAILURE);
            if (list_coupon.size()>0) {
        	rl_coupon_empty.setVisibility(View.GONE);
            }else {
        	rl_coupon_empty.setVisibility(View.VISIBLE);
        	tv_coupon_empty.setText("目前还没有已失效的优惠卷哦~");
            }
            break;

        default:
            break;
        }
        lv_coupon_common.onRefreshComplete();
    }
    @Override
    public void addListeners() {
	rl_coupon_1.setOnClickListener(this);
	rl_coupon_2.setOnClickListener(this);
	rl_coupon_3.setOnClickListener(this);
	lv_coupon_common.setOnRefreshListener(this);
    }

    @Override
    public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
	switch (cur_positon) {
	case 0:
	    // Restarts from page one; emptying the list makes the next response replace the rows
	    // instead of extending them.
	    page.pageNo =1;
	    list_coupon.clear();
	    doGetMyCouponData(cur_positon);
	    break;
	case 1:
	    page.pageNo =1;
	    list_coupon.clear();
	    doGetMyCouponData(cur_positon);
	    break;
	case 2:
	    page.pageNo =1;
	    list_coupon.clear();
	    doGetMyCouponData(cur_positon);
	    break;

	default:
	    break;
	}
    }

    @Override
    public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
	switch (cur_positon) {
	case 0:
	    // Example: with pageCount 3, pageNo 3 becomes 4, which exceeds 3, so no request is made
	    // and only the pull animation is stopped.
	    page.pageNo++;
	    if (page.pageNo > page.pageCount) {
		ToastMgr.display("已到最后一页，再无数据", 2);
		// Posted rather than called inline, so onRefreshComplete runs after this refresh callback
		// returns.
		handler.post(runnable);
	    }else {
		doGetMyCouponData(cur_positon);
	    }
	    break;
	case 1:
	    page.pageNo++;
	    if (page.pageNo > page.pageCount) {
		ToastMgr.display("已到最后一页，再无数据", 2);
		handler.post(runnable);
	    }else {
		doGetMyCouponData(cur_positon);
	    }
	    break;
	case 2:
	    page.pageNo++;
	    if (page.pageNo > page.pageCount) {
		ToastMgr.display("已到最后一页，再无数据", 2);
		handler.post(runnable);
	    }else {
		doGetMyCouponData(cur_positon);
	    }
	    break;

	default:
	    break;
	}
    }

    private Handler handler = new Handler(); 
    // Ends the pull-to-refresh animation on the list
    private Runnable runnable = new Runnable() { 

	@Override 
	public void run() { 
	    lv_coupon_common.onRefreshComplete();
	} 

    };
    /**
     * Colors the first occurrence of txt inside fathertxt with the main color. The span runs from
     * startindex to startindex plus txt's length and is exclusive at both ends, so text inserted
     * at its edges is not colored.
     */
    private SpannableStringBuilder changeTextColor(String txt,String fathertxt) {
	int startindex = fathertxt.indexOf(txt);
	SpannableStringBuilder builder = new SpannableStringBuilder(fathertxt);
	ForegroundColorSpan colormain = new ForegroundColorSpan(getResources().getColor(R.color.main));
	builder.setSpan(colormain, startindex, startindex+txt.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
	return builder;
    }
    /**
     * Renders coupons as cards grouped under business-name headers. A single display type, set by
     * refreshData, applies to all rows.
     */
    class MyCouponAdapter extends BaseAdapter {
	public static final int NOT_USED =0;
	public static final int ALREADY_USED =1;
	public static final int FAILURE =2;
	private List<Coupon> list;
	private Context context;
	private int type;
	
	public MyCouponAdapter(List<Coupon> list, Context context) {
	    this.list = list;
	    this.context = context;
	}
	/**
	 * Swaps in the list reference and the display type, then asks the list view to redraw every
	 * row.
	 */
	public void refreshData(List<Coupon> list,int type) {
	    this.type=type;
	    this.list = list;
	    notifyDataSetChanged();
	}
	@Override
	public int getCount() {
	    return list.size();
	}

	@Override
	public Object getItem(int arg0) {
	    return list.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
	    return arg0;
	}
	/**
	 * Scratch fields used only inside getView to compare the business names of neighboring rows.
	 */
	private String previous;
	private String current;
	@Override
	public View getView(int position, View convertview, ViewGroup arg2) {
	    System.out.println("getItemViewType:"+getItemViewType(position));
	    if (convertview==null) {
		convertview= LayoutInflater.from(context).inflate(R.layout.item_coupon, null);
	    }
	    Coupon bean=list.get(position);
	    
	    TextView tv_company=ViewHolder.get(convertview, R.id.tv_coupon_companyname);
	    TextView tv_totalmoney=ViewHolder.get(convertview, R.id.tv_coupon_totalmoney);
	    TextView tv_cutmoney=ViewHolder.get(convertview, R.id.tv_coupon_cutmoney);
	    TextView tv_createdata=ViewHolder.get(convertview, R.id.tv_coupon_createdate);
	    TextView tv_expirydata=ViewHolder.get(convertview, R.id.tv_coupon_expirydate);
	    RelativeLayout rl_coupon_item_title=ViewHolder.get(convertview, R.id.rl_coupon_item_title);
	    RelativeLayout rl_coupon_item=ViewHolder.get(convertview, R.id.rl_coupon_item);
	    ImageView iv_coupon_rightimg=ViewHolder.get(convertview, R.id.iv_coupon_rightimg);
	    
	    // A header shows for the first item and wherever the business name differs from the item
	    // above. For example, names A, A, B give headers on rows 0 and 2 only.
	    if (position==0) {
		rl_coupon_item_title.setVisibility(View.VISIBLE);
	    } else {
		current = list.get(position).bussName;
		previous = list.get(position - 1).bussName;
		if (!current.equals(previous)) {
		    tv_company.setText(current);
		    rl_coupon_item_title.setVisibility(View.VISIBLE);
		} else {
		    rl_coupon_item_title.setVisibility(View.GONE);
		}
	    }
	    
	    // Every branch sets both visibility and image, because a recycled convertview would
	    // otherwise keep the previous row's look.
	    switch (type) {
	    case NOT_USED:
		rl_coupon_item.setBackgroundResource(R.drawable.coupon_notuse_bg);
		iv_coupon_rightimg.setVisibility(View.GONE);
		iv_coupon_rightimg.setImageResource(R.color.whitegrey);
		break;
	    case ALREADY_USED:
		rl_coupon_item.setBackgroundResource(R.drawable.coupon_alreadyuse_bg);
		iv_coupon_rightimg.setVisibility(View.VISIBLE);
		iv_coupon_rightimg.setImageResource(R.drawable.coupon_alreadyuse_rightimg);
		break;
	    case FAILURE:
		rl_coupon_item.setBackgroundResource(R.drawable.coupon_failure_bg);
		iv_coupon_rightimg.setVisibility(View.VISIBLE);
		iv_coupon_rightimg.setImageResource(R.drawable.coupon_failure_rightimg);
		break;

	    default:
		break;
	    }
	    
	    if (bean!=null) {
		tv_company.setText(bean.bussName);
		// The int cast shows the amounts as whole numbers.
		tv_totalmoney.setText(String.valueOf((int)bean.condition));
		tv_cutmoney.setText(String.valueOf((int)bean.discount));
		tv_createdata.setText(bean.createDate);
		tv_expirydata.setText(bean.expiryDate);
	    }
	    
	    return convertview;
	}
    }
}
