/*
 * Lists the member's own posts, fetched with a GET query built from the stored user ID, a fixed
 * replytype of 3 and the page held in commentPage. Each onStart calls init, which resets to page
 * one, rebuilds the adapter and reloads. The listeners then replace, append or roll back the page
 * depending on commentPage.isUpToLoad. An empty result hides the list and shows a tappable empty
 * view that opens SendAskBuyActivity, while tapping a row opens NoteDetailActivity with that
 * post's id.
 */
package com.bm.zhengpinmao.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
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
import com.bm.zhengpinmao.views.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

public class MyNoteActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,PullToRefreshBase.OnRefreshListener2<ListView> {

	private PullToRefreshListView lv_mynote_common;// 帖子List
	Context context = this;
	private NavigationBar nvBar;// 标题
	private AskBuyAdapter adapter;
	private List<MyNoteBean> lst_mynote = new ArrayList<MyNoteBean>();
	private Page commentPage;// 下拉上拉
	private String webUrl = "";
	private TextView tv_mynote_empty;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ucenter_mynote);
		// Created once here; init, run on every onStart, reloads from page one.
		commentPage = new Page(0, 1, 20, 0);
		findViews();
		Log.i("devlog", "MyNoteAcitivity");
	}

	@Override
	protected void onStart() {
		super.onStart();
		init();
		addListeners();
		Log.i("devlog", "-------------0nstart");
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.tv_mynote_empty:
			Intent intent = new Intent(this,SendAskBuyActivity.class);
			startActivity(intent);
			break;

		default:
			break;
		}

	}

	/**
	 * setCompoundDrawables draws with the drawable's own bounds, so they are set first. The
	 * drawable sits above the text at its minimum size.
	 */
	private void setEmptyView(String msg) {

		tv_mynote_empty.setVisibility(View.VISIBLE);
		Drawable TopDrawable = getResources().getDrawable(R.drawable.mynote_empty);
		TopDrawable.setBounds(0, 0, TopDrawable.getMinimumWidth(), TopDrawable.getMinimumHeight());
		tv_mynote_empty.setCompoundDrawables(null, TopDrawable, null, null);
		tv_mynote_empty.setText(msg);

	}

	@Override
	public void findViews() {
		lv_mynote_common = (PullToRefreshListView) findViewById(R.id.lv_mynote_common);
		nvBar = (NavigationBar) findViewById(R.id.navbar);
		tv_mynote_empty = (TextView) findViewById(R.id.tv_mynote_empty);

	}

	@Override
	public void init() {
		// Resetting here means that returning to the screen shows page one again, not the pages
		// loaded before leaving.
		commentPage.isUpToLoad = false;// 判断是否是上拉
		commentPage.pageNo = 1;
		tv_mynote_empty.setVisibility(View.GONE);
		nvBar.setTitle(R.string.mynote_title);
		getData();
		adapter = new AskBuyAdapter(this,lst_mynote);
		lv_mynote_common.setAdapter(adapter);
		lv_mynote_common.setMode(PullToRefreshBase.Mode.BOTH);

	}

	public void getData() {

		String userID = SharedPreferencesHelper.getInstance(context).getUserID();
		// pageNo and pageSize are read when the URL is built, so callers must set
		// commentPage.pageNo before calling.
		webUrl = Urls.MY_NOTE_URL + "?memberid=" + userID + "&replytype=" + 3+"&pageNo="+commentPage.pageNo+"&pageSize="+commentPage.pageSize;
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this,false);
		request.HttpVolleyRequestGet(webUrl, BaseData.class, MyNoteBean.class, listener, errListener);
		loadingDialog.show();
		System.out.println(webUrl+"web");
		System.out.println("memberid"+userID);
		loadingDialog.setMessage("正在读取，请稍候");
	}

	private Response.Listener<BaseData> listener = new Response.Listener<BaseData>() {
		public void onResponse(BaseData arg0) {
			if (arg0.status.equals("1")) {
				loadingDialog.dismiss();
				// An initial load or pull-down replaces the rows, while a pull-up appends to them.
				if (!commentPage.isUpToLoad) {// 不是上拉
					lst_mynote.clear();
				}
				if (arg0.data.feedlist == null||arg0.data.feedlist.size() == 0) {

					setEmptyView("您还没有发布求购的帖子哦\n赶紧去发帖吧~");
					lv_mynote_common.setVisibility(View.GONE);
					handler.post(runnable);
				} else {

					lv_mynote_common.setVisibility(View.VISIBLE);
					tv_mynote_empty.setVisibility(View.GONE);
					 lst_mynote.addAll(arg0.data.feedlist);
					 commentPage.pageCount = arg0.page.pageCount;
					 commentPage.totalCount = arg0.page.totalCount;

					adapter.setData(lst_mynote);
					handler.post(runnable);
				}

			} else {
				// A failed pull-up steps pageNo back, so the next pull-up asks for the same page
				// again. For example, a failure on pageNo 3 returns it to 2.
				if (commentPage.isUpToLoad) {// 上拉
					commentPage.pageNo--;
				}
				loadingDialog.dismiss();
				showToast("服务器异常");
				handler.post(runnable);
			}
		}
	};

	private Response.ErrorListener errListener = new Response.ErrorListener() {
		public void onErrorResponse(VolleyError arg0) {
			// Same rollback as for a non-"1" status, but without a toast.
			if (commentPage.isUpToLoad) {// 上拉
				commentPage.pageNo--;
			}
			loadingDialog.dismiss();
			handler.post(runnable);
		}
	};

	@Override
	public void addListeners() {
		lv_mynote_common.setOnItemClickListener(this);
		lv_mynote_common.setOnRefreshListener(this);
		tv_mynote_empty.setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent myIntent = new Intent(context, NoteDetailActivity.class);
		Bundle bundle = new Bundle();
		myIntent.putExtras(bundle);
		myIntent.putExtra("position", position);
		myIntent.putExtra("from", NoteDetailActivity.FROM_MY_NOTE);
		// the list's header row shifts item positions by one
		int note_id = lst_mynote.get(position - 1).id;
		myIntent.putExtra("noteId", note_id);
		startActivity(myIntent);
		
	}

	/**
	 * runnable is posted instead of run inline, so onRefreshComplete executes after the current
	 * callback returns.
	 */
	private Handler handler = new Handler();
	private Runnable runnable = new Runnable() {

		@Override
		public void run() {
			lv_mynote_common.onRefreshComplete();
		}

	};

	@Override
	public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
		commentPage.pageNo = 1;
		commentPage.isUpToLoad = false;
		getData();
		
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
		commentPage.pageNo++;
		if (commentPage.pageNo > commentPage.pageCount) {
			// Going past the last page is undone at once: with pageCount 3, pageNo 3 becomes 4 and
			// then goes back to 3, and no request is sent.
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
