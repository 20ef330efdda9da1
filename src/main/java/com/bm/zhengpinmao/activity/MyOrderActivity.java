/*
 * Shows the signed-in member's orders in a pull-to-refresh list, filtered by one of three tabs,
 * and loads them page by page with Volley POST requests. The selected tab (cur_positon) is sent as
 * the "type" parameter and also picks the highlighted tab and the empty-state picture. commentPage
 * holds the page number, the totals and whether the current fetch appends (isUpToLoad). Every
 * successful fetch either replaces or extends the shared ord list and then builds a new adapter.
 * The adapter calls back into cancle, delete and sure, which post one-order requests and then
 * patch ord in place or reload it.
 */
package com.bm.zhengpinmao.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.MyOrderAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Order;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

/** 我的订单*/
public class MyOrderActivity extends BaseActivity implements View.OnClickListener,MyOrderAdapter.CancleOrder,MyOrderAdapter.DeleteOrder,MyOrderAdapter.SureSouHuo{
	private PullToRefreshListView listView;
	private NavigationBar nvbar;
	private RelativeLayout rl_myorder_1,rl_myorder_2,rl_myorder_3;
	private TextView tv_myorder_1,tv_myorder_2,tv_myorder_3,tv_myorder_info;
	private ImageView im_myorder;
	private Button bt_myorder;
	/**
	 * Selected tab, 1 to 3, defaulting to 1; it is sent as the request "type" and drives setcolor
	 * and nolistsetimage.
	 */
	private int cur_positon = 1;
	/**
	 * Tab that currently has the highlight colours, so setState knows which tab to repaint back to
	 * the normal colours.
	 */
	private int previous_position = 1;
	private MyOrderAdapter adapter;
	private CommonDialog commonDialog;
	/**
	 * Rows shown by the adapter; first-page loads replace its contents, pull-up loads append to
	 * it, and the order callbacks edit or remove entries by index.
	 */
	private List<Order> ord = new ArrayList<Order>();
	private Activity mActivity;
	private Page commentPage;
	private String memberId;
	/**
	 * Row index from the most recent cancel, delete or confirm call; the response listeners read
	 * it, so only the latest request's index is kept.
	 */
	private int positions;
	/**
	 * Cancel mode passed in by the adapter; on success 1 sets payStatus to 7 and 0 sets it to 4.
	 */
	int i;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_myorder);
		findViews();
		mActivity=this;
		// Zero keeps the default tab 1. Any other value becomes the tab; a missing extra yields 5,
		// which matches no tab case, so no tab is highlighted and 5 is sent as the type.
		if(getIntent().getIntExtra("UserCheack", 5)!=0)
		{cur_positon=getIntent().getIntExtra("UserCheack", 5);
		setcolor();
		}
		else
		{
			setcolor();
		}
		commentPage = new Page(0,1,8,0);	
		// The empty state stays visible until a response with orders calls haslist.
		nolist();
		nolistsetimage();
		addListeners();
		// The member id is read once here and then reused by every fetch and tab switch.
		memberId = SharedPreferencesHelper.getInstance(this).getUserID();
		System.out.println("会员ID"+memberId);
		System.out.println(" ha "+memberId+commentPage.pageSize+commentPage.pageNo+cur_positon);
	}
	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs each time the screen becomes visible, so returning to it reloads page 1 and
		// replaces the list instead of appending to it.
		commentPage.pageNo = 1;
		commentPage.isUpToLoad = false;
		loadingDialog.show();
		getdata(memberId, commentPage.pageSize+"", commentPage.pageNo+"", cur_positon+"");
	}
	
	/**显示列表*/
	public void haslist()
	{
		im_myorder.setVisibility(View.GONE);
		tv_myorder_info.setVisibility(View.GONE);
		bt_myorder.setVisibility(View.GONE);
		listView.setVisibility(View.VISIBLE);
	}
	/**隐藏列表*/
	public void nolist(){
		im_myorder.setVisibility(View.VISIBLE);
		tv_myorder_info.setVisibility(View.VISIBLE);
		bt_myorder.setVisibility(View.VISIBLE);
		listView.setVisibility(View.GONE);
	}
	/**设置布局图片*/
	private void nolistsetimage(){	
		if(cur_positon==1){
			im_myorder.setImageResource(R.drawable.pic_allorder);
			tv_myorder_info.setText(R.string.myorder_allorder);
		}else if(cur_positon==2)
		{
			im_myorder.setImageResource(R.drawable.pic_waittopay);
			tv_myorder_info.setText(R.string.myorder_waittopay);
		}else if(cur_positon==3)
		{
			im_myorder.setImageResource(R.drawable.pic_waittoevaluate);
			tv_myorder_info.setText(R.string.myorder_waittoevaluate);
		}

	}
	/**网络请求*/
	public void getdata(String memberId,String pageSize,String pageNo,String type){
		// All values travel as strings; the type is the tab number, for example "2" for the second
		// tab.
		String url = Urls.MyOrder_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberId", memberId);
		params.put("pageSize",pageSize);
		params.put("pageNo",pageNo);
		params.put("type",type);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
		request.HttpVolleyRequestPost(url, params,BaseData.class, null, successListener(), errorListener());
		System.out.println(params.toString());
	}
	/**网络请求成功*/
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				// Only status "1" counts as success; any other status shows the empty state for
				// the current tab.
				if (response.status.equals("1")) {
					// Pull-down, tab switches and onStart leave isUpToLoad false, so the old rows
					// are dropped; a pull-up keeps them and adds the new page after them.
					if(!commentPage.isUpToLoad)
					{
						ord.clear();
					}
					// An empty or missing orderList shows the empty state; after a pull-up, the
					// earlier rows stay in ord but the list is hidden.
					if(response.data!=null&&response.data.orderList!=null&&response.data.orderList.size()>0)
					{				
						try {
							System.out.println("进入设置适配器");							
								ord.addAll(response.data.orderList);	
								haslist();	
							System.out.println(ord.size());
							// The counts are copied so that onPullUpToRefresh can stop once pageNo
							// passes pageCount.
							commentPage.totalCount = response.page.totalCount;
							commentPage.pageCount = response.page.pageCount;
							setAdapter();
							mHandler.post(mRefreshCompleted);
						} catch (Exception e) {
							showToast("数据异常");
							nolist();
							nolistsetimage();
						}						
					}
					else
					{
						System.out.println("进入无数据");
						nolist();
						nolistsetimage();
					}
					
					
				}else
				{
					nolist();
					nolistsetimage();
				}
			}
		};
	}
	/**网络请求失败*/
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override 
			public void onErrorResponse(VolleyError error){
				// A failed pull-up rolls pageNo back. For example, if the request for page 3
				// fails, pageNo returns to 2, so the next pull asks for page 3 again.
				if (commentPage.isUpToLoad)
					commentPage.pageNo--;
				if (loadingDialog != null) {
					loadingDialog.dismiss();
				}
				nolist();
				nolistsetimage();
				// Ends the pull indicator even on failure, so the list does not stay in its
				// refreshing state.
				mHandler.post(mRefreshCompleted);
			}
		};
	}
	/**设置适配器*/
	private void setAdapter(){
		// A new adapter is built on every successful fetch from the current page and tab. The
		// callbacks are registered afterwards, which is how row actions reach cancle, delete and
		// sure.
		adapter = new MyOrderAdapter(ord,MyOrderActivity.this,commentPage.pageNo,cur_positon+"",cur_positon,commentPage);
		listView.setAdapter(adapter);
		adapter.notifyDataSetInvalidated();
		adapter.notifyDataSetChanged();
		adapter.removeorder(this);
		adapter.deleteorder(this);
		adapter.shouhuo(this);
	}
	
	private Runnable mRefreshCompleted = new Runnable() {
		@Override
		public void run() {
			listView.onRefreshComplete();
		}
	};
	/**
	 * The pull-down handler restarts at page 1 in replace mode. The pull-up handler advances the
	 * page in append mode.
	 */
	private PullToRefreshBase.OnRefreshListener2<ListView> onRefresh = new PullToRefreshBase.OnRefreshListener2<ListView>() {

		@Override
		public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
			commentPage.pageNo = 1;
			commentPage.isUpToLoad = false;
			getdata(memberId, commentPage.pageSize+"", commentPage.pageNo+"", cur_positon+"");							
		}
		@Override
		public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
			// The page is advanced first and then checked. With pageCount 3 and pageNo 3, it
			// becomes 4, which is greater than 3, so a toast shows and pageNo returns to 3 without
			// a request.
			commentPage.pageNo += 1;
			if (commentPage.pageNo > commentPage.pageCount) {
				commentPage.isUpToLoad = true;
				System.out.println("commentpageno" + commentPage.pageNo
						+ "commentpagecount" + commentPage.pageCount);
				showToast("当前已为最后页");
				mHandler.post(mRefreshCompleted);
				commentPage.pageNo -= 1;
			} else {
				commentPage.isUpToLoad = true;
				getdata(memberId, commentPage.pageSize+"", commentPage.pageNo+"", cur_positon+"");
					
			}

		}
	};
	
	
	@Override
	public void findViews() {
		listView = (PullToRefreshListView) findViewById(R.id.noscrolllist);
		nvbar = (NavigationBar) findViewById(R.id.navbar);
		rl_myorder_1 = (RelativeLayout) findViewById(R.id.rl_myorder_1);
		rl_myorder_2 = (RelativeLayout) findViewById(R.id.rl_myorder_2);
		rl_myorder_3 = (RelativeLayout) findViewById(R.id.rl_myorder_3);
		tv_myorder_1 = (TextView) findViewById(R.id.tv_myorder_1);
		tv_myorder_2 = (TextView) findViewById(R.id.tv_myorder_2);
		tv_myorder_3 = (TextView) findViewById(R.id.tv_myorder_3);
		im_myorder = (ImageView) findViewById(R.id.image_myorder);
		tv_myorder_info = (TextView) findViewById(R.id.tv_myorder_info);
		bt_myorder =(Button) findViewById(R.id.bt_myorder);
		
		// BOTH enables both pull directions, so both OnRefreshListener2 callbacks fire.
		listView.setMode(PullToRefreshBase.Mode.BOTH);
		
		init();
	}
	@Override
	public void init() {
		nvbar.setTitle(R.string.myorder_title);
	}
	@Override
	public void addListeners() {
		rl_myorder_1.setOnClickListener(this);
		rl_myorder_2.setOnClickListener(this);
		rl_myorder_3.setOnClickListener(this);
		bt_myorder.setOnClickListener(this);
		listView.setOnRefreshListener(onRefresh);
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_myorder_1:
			cur_positon = 1;
			ord.clear();
			nolist();
			nolistsetimage();
			loadingDialog.show();	
			commentPage.pageNo = 1;
			getdata(memberId, commentPage.pageSize+"", commentPage.pageNo+"", cur_positon+"");
			System.out.println(" one "+memberId+commentPage.pageSize+commentPage.pageNo+cur_positon);
			setcolor();		
			break;
		case R.id.rl_myorder_2:
			cur_positon = 2;
			ord.clear();
			nolist();
			nolistsetimage();
			loadingDialog.show();
			commentPage.pageNo = 1;
			getdata(memberId, commentPage.pageSize+"", commentPage.pageNo+"", cur_positon+"");
			System.out.println(" two "+memberId+commentPage.pageSize+commentPage.pageNo+cur_positon);
			setcolor();		
			break;
		case R.id.rl_myorder_3:
			cur_positon = 3;
			ord.clear();
			nolist();
			nolistsetimage();
			loadingDialog.show();			
			commentPage.pageNo = 1;
			getdata(memberId, commentPage.pageSize+"", commentPage.pageNo+"", cur_positon+"");
			System.out.println(" three "+memberId+commentPage.pageSize+commentPage.pageNo+cur_positon);
			setcolor();		
			break;
		// This button is only visible in the empty state and opens MainActivity.
		case R.id.bt_myorder:
			Intent intent = new Intent(MyOrderActivity.this,MainActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}		
	}
	
	//添加颜色变化
	
	public void setcolor(){
		switch (cur_positon) {
		case 1:
			tv_myorder_1.setTextColor(getResources().getColor(R.color.white));
			rl_myorder_1.setBackgroundColor(getResources().getColor(R.color.main_selected));		
			break;
		case 2:
			tv_myorder_2.setTextColor(getResources().getColor(R.color.white));
			rl_myorder_2.setBackgroundColor(getResources().getColor(R.color.main_selected));
			break;
		case 3:
			tv_myorder_3.setTextColor(getResources().getColor(R.color.white));
			rl_myorder_3.setBackgroundColor(getResources().getColor(R.color.main_selected));
			break;

		default:
			break;
		}
		setState();
	}
		private void setState() {
		// Reselecting the same tab changes nothing, and previous_position is only updated when the
		// tab actually changes.
		if (cur_positon != previous_position) {
			switch (previous_position) {
			case 1:
				tv_myorder_1.setTextColor(getResources().getColor(R.color.black));
				rl_myorder_1.setBackgroundColor(getResources().getColor(R.color.general_green));
				break;
			case 2:
				tv_myorder_2.setTextColor(getResources().getColor(R.color.black));
				rl_myorder_2.setBackgroundColor(getResources().getColor(R.color.general_green));
				break;
			case 3:
				tv_myorder_3.setTextColor(getResources().getColor(R.color.black));
				rl_myorder_3.setBackgroundColor(getResources().getColor(R.color.general_green));
				break;

			default:
				break;
			}
			previous_position = cur_positon;
		}
	}
	/**取消订单请求*/
	@Override
	public void cancle(List<Order> data,int position,int i) {
		positions = position;
		loadingDialog.show();
		this.i = i;
		String url =Urls.CanalOrder_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderId",data.get(position).id+"");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
		request.HttpVolleyRequestPost(url, params,BaseData.class, null, cancelsuccess(), cancelerror());	
	}
	
	/**取消订单失败*/
	private Response.ErrorListener cancelerror() {
		return new Response.ErrorListener() {
			@Override 
			public void onErrorResponse(VolleyError arg0){
				loadingDialog.dismiss();
				}
		};
	}
	/**取消订单成功*/
	private Response.Listener<BaseData> cancelsuccess() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData data) {
				if(data.status.equals("1")){ 
					System.out.println("position"+positions);
					System.out.println("ord"+ord.size());
					// On the all-orders tab the row stays and only its payStatus changes. On the
					// other tabs the row is updated and then removed, and if none are left the
					// empty state is shown.
					if(cur_positon==1)
					{
						if(i==1)
						{	ord.get(positions).payStatus=7;
						
						}else if(i==0)
						{
							ord.get(positions).payStatus=4;
						}
						adapter.notifyDataSetChanged();
						loadingDialog.dismiss();
					}else{
						if(i==1)
						{	ord.get(positions).payStatus=7;
						}else if(i==0)
						{
							ord.get(positions).payStatus=4;
						}
						ord.remove(positions);						
						adapter.notifyDataSetChanged();
						loadingDialog.dismiss();
						if(ord.size()==0){
							nolist();
							nolistsetimage();
						}
					}
				}else{
					loadingDialog.dismiss();
				}
			}
		};
	}
	/**删除订单请求*/
	@Override
	public void delete(List<Order> data, int position) {
		positions =position;
		loadingDialog.show();
		String url =Urls.DeleteOrder_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderNumber", data.get(position).orderNumber+"");
		System.out.println("orderId"+data.get(position).id);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
		request.HttpVolleyRequestPost(url, params,BaseData.class, null, success(), error());
	}
	/**删除订单失败*/
	private Response.ErrorListener error() {
		return new Response.ErrorListener() {
			@Override 
			public void onErrorResponse(VolleyError arg0){
				loadingDialog.dismiss();
			}
		};
	}
	/**删除订单成功*/
	private Response.Listener<BaseData> success() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				if(response.status.equals("1"))
				{ 
					System.out.println("position"+positions);
					System.out.println("ord"+ord.size());
					// The local removal only decides whether to show the empty state right away.
					// The list is then cleared and page 1 of the current tab is fetched again.
					ord.remove(positions);
					if(ord.size()==0){
						nolist();
						nolistsetimage();						
					}
					loadingDialog.dismiss();
					ord.clear();
					loadingDialog.show();
					commentPage.pageNo = 1;
					// The literal "1" matches the pageNo that was just reset.
					getdata(memberId, commentPage.pageSize+"", "1", cur_positon+"");	
					adapter.notifyDataSetChanged();
				}else{
					loadingDialog.dismiss();
				}
				System.out.println("response"+response.status);
			}
			};
	}
	/**确认收货*/
	@Override
	public void sure(List<Order> data,int position) {
		positions = position;
		loadingDialog.show();
		String url =Urls.HUODAO;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderNumbers", data.get(position).orderNumber+"");
		loadingDialog.show();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
		request.HttpVolleyRequestPost(url, params,BaseData.class, null, new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				 if(response.status.equals("1"))
				{
					showToast("已确认");
					ord.get(positions).payStatus=6;
					adapter.notifyDataSetChanged();
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadingDialog.dismiss();
				
			}
		});
	}

}
