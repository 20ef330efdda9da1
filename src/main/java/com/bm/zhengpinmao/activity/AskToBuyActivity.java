/*
 * Shows a paged list of ask-to-buy posts for the area stored in shared preferences, with pull-down
 * to reload and pull-up to load the next page. onStart resets to page 1, refetches and rebuilds
 * the adapter each time the screen comes to the front, so a post sent from SendAskBuyActivity
 * shows on return. getData's callbacks either replace or append to list depending on
 * commentPage.isUpToLoad, and every path posts runnable to end the refresh animation. Tapping a
 * row opens NoteDetailActivity with that post's ID.
 */
package com.bm.zhengpinmao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.AskBuyAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.MyNoteBean;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 地区求购贴
 * 
 *
 */
public class AskToBuyActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener, PullToRefreshBase.OnRefreshListener2<ListView> {

	private TextView tv_ask_buy_send;
	private LinearLayout linear_back_operate;
	private PullToRefreshListView lv_ask_buy;
	Context context = this;
	private List<MyNoteBean> list = new ArrayList<MyNoteBean>();
	private AskBuyAdapter adapter;
	/**
	 * Paging state shared by getData and the callbacks: pageNo goes into the request, pageCount
	 * and totalCount come back from the server, and isUpToLoad tells the callback whether to
	 * append.
	 */
	private Page commentPage;
	
	TextView textView;
	String webUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ask_to_buy_activity);
		findViews();
		loadingDialog.show();
		commentPage = new Page(0, 1, 20, 0);
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		init();
		addListeners();
	}
	
	@Override
	public void findViews() {
		linear_back_operate = (LinearLayout) findViewById(R.id.linear_back_operate);
		tv_ask_buy_send = (TextView) findViewById(R.id.tv_ask_buy_send);
		lv_ask_buy = (PullToRefreshListView) findViewById(R.id.lv_ask_buy);
		textView = (TextView) findViewById(R.id.tv_askbuynote_empty);

	}

	@Override
	public void init() {
		commentPage.isUpToLoad = false;
		commentPage.pageNo = 1;
		getData();

		adapter = new AskBuyAdapter(context, list);
		lv_ask_buy.setAdapter(adapter);
		// BOTH enables pull-down (onPullDownToRefresh) and pull-up (onPullUpToRefresh).
		lv_ask_buy.setMode(PullToRefreshBase.Mode.BOTH);

	}

	private void getData() {
		String temp = SharedPreferencesHelper.getInstance(context).getLocation();
		try {
		   // The area name is URL-encoded as UTF-8 so non-ASCII names survive in the query string;
		   // if encoding throws, the raw value is sent.
		   temp = URLEncoder.encode(temp, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		String webUrl = Urls.ASK_BUY_URL + "?pageNo="+commentPage.pageNo+"&pageSize="+commentPage.pageSize+"&areaname="+temp;
		System.out.println(webUrl);
		HttpVolleyRequest<BaseData> request  = new HttpVolleyRequest<BaseData>(this,false);
		request.HttpVolleyRequestGet(webUrl,BaseData.class,  MyNoteBean.class,listener, errListener);
		System.out.println("web" + webUrl);
		loadingDialog.setMessage("正在读取，请稍候");
	}
	
	private Handler handler = new Handler();

	private Response.Listener<BaseData> listener = new Response.Listener<BaseData>() {
		@Override
		public void onResponse(BaseData response) {
			loadingDialog.dismiss();
			// A refresh (isUpToLoad false) drops old rows before the new page is added; a pull-up
			// keeps them so the page is appended.
			if (!commentPage.isUpToLoad) {
				list.clear();
			}
			if (response.status.equals("1")) {
				if(response.data.rows==null||response.data.rows.size()==0) {
					setEmptyView("该地区还没有发布求购的帖子哦\n赶紧去发帖吧~");
					handler.post(runnable);
				}else {
					System.out.println(response.data.rows.size()+"哈哈哈哈");
					lv_ask_buy.setVisibility(View.VISIBLE);
					textView.setVisibility(View.GONE);
					list.addAll(response.data.rows);
					System.out.println(list.size()+"Size");
					// onPullUpToRefresh checks pageCount to stop at the last page.
					commentPage.pageCount = response.page.pageCount;
					commentPage.totalCount = response.page.totalCount;
					adapter.setData(list);
					handler.post(runnable);
				}
			} else {
				if (commentPage.isUpToLoad) {
					// Undoes the increment made in onPullUpToRefresh so the next pull-up asks for
					// the same page again.
					commentPage.pageNo--;
				}
				adapter.setData(list);
				loadingDialog.dismiss();
				showToast("服务器异常");
				handler.post(runnable);
			}
		}
	};
	
	
	private Response.ErrorListener errListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError error) {
			if(commentPage.isUpToLoad) {
				commentPage.pageNo--;
			}
			loadingDialog.dismiss();
			handler.post(runnable);
		}
	};
	
	/**
	 * Ends the pull-to-refresh animation. Posting it through handler runs it on a later pass of
	 * the main loop rather than inside the calling callback.
	 */
	private Runnable runnable = new Runnable() {
		@Override
		public void run() {
			lv_ask_buy.onRefreshComplete();
			
		}
	};
	
	@Override
	public void addListeners() {
		tv_ask_buy_send.setOnClickListener(this);
		linear_back_operate.setOnClickListener(this);
		lv_ask_buy.setOnItemClickListener(this);
		lv_ask_buy.setOnRefreshListener(this);
		textView.setOnClickListener(this);
	}

	// 设置空数据页面
	private void setEmptyView(String str) {
		lv_ask_buy.setVisibility(View.GONE);
		textView.setVisibility(View.VISIBLE);
		Drawable TopDrawable = getResources().getDrawable(R.drawable.mynote_empty);
		// setCompoundDrawables draws nothing without bounds, so they are first set to the
		// drawable's minimum size.
		TopDrawable.setBounds(0, 0, TopDrawable.getMinimumWidth(), TopDrawable.getMinimumHeight());
		textView.setCompoundDrawables(null, TopDrawable, null, null);
		textView.setText(str);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_operate:
			finish();
			break;
		case R.id.tv_ask_buy_send:
			Intent askBuyIntent = new Intent(context, SendAskBuyActivity.class);
			startActivity(askBuyIntent);
			break;
		case R.id.tv_askbuynote_empty:
			Intent intent = new Intent(context, SendAskBuyActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent noteDetailIntent = new Intent(context, NoteDetailActivity.class);
		// Positions from the pull-to-refresh list view are one higher than indexes into list
		// because its header row takes position 0; the first post arrives as position 1.
		int note_id = list.get(position - 1).id;
		noteDetailIntent.putExtra("from", NoteDetailActivity.FROM_ASK_BUY);
		noteDetailIntent.putExtra("noteId", note_id);
		Bundle bundle = new Bundle();
		startActivity(noteDetailIntent);
	}

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		commentPage.pageNo = 1;
		commentPage.isUpToLoad = false;
		getData();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		// With pageCount 3 and pageNo 3, pageNo becomes 4 and exceeds pageCount. It is put back to
		// 3, and only the last-page toast shows.
		commentPage.pageNo++;
		if (commentPage.pageNo > commentPage.pageCount) {
			commentPage.pageNo--;
			ToastMgr.display("已经是最后页", 2);
			handler.post(runnable);
			commentPage.isUpToLoad = true;
		} else {
			commentPage.isUpToLoad = true;
			getData();
		}
		
	}
}
