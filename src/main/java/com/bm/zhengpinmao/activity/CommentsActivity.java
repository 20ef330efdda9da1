/*
 * Shows a product's comments in a pull-to-refresh list that pages through the server's results.
 * getData posts the product id from the PRODUCTID extra with the current page number and size. The
 * response listener either replaces the list (first load or pull-down) or appends to it (pull-up),
 * decided by commentPage.isUpToLoad. commentPage is the shared paging state: the pull handlers
 * move pageNo before requesting, and the listeners roll it back on failure and store the server's
 * totalCount and pageCount.
 */
package com.bm.zhengpinmao.activity;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.CommentsAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Comment;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 商品评价页
 */
public class CommentsActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<ListView>{
	private NavigationBar navbar;
	
	private PullToRefreshListView lv_comments;
	
	private CommentsAdapter adapter;
	
	/**
	 * Owned by this activity and shared with the adapter, which is told about each change through
	 * notifyDataSetChanged.
	 */
	private List<Comment> comments = new ArrayList<Comment>();

	private Page commentPage;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_comments);
		
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		
		lv_comments = (PullToRefreshListView) findViewById(R.id.lv_comments);
	}

	@Override
	public void init() {
		navbar.setTitle("");
		
		commentPage = new Page(0, 1, 20, 0);
		// The request starts before the adapter is attached; its answer comes back through a
		// callback, so adapter is normally set by the time the listener uses it.
		getData();
		adapter = new CommentsAdapter(this, comments);
		lv_comments.setAdapter(adapter);
		lv_comments.setMode(PullToRefreshBase.Mode.BOTH);
	}

	@Override
	public void addListeners() {
		lv_comments.setOnRefreshListener(this);
	}
	
	private void getData() {
		loadingDialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		// Falls back to 1 when the starting Intent carries no PRODUCTID.
		params.put("parentid", getIntent().getIntExtra("PRODUCTID", 1) + "");
		params.put("pageNo", commentPage.pageNo + "");
		params.put("pageSize", commentPage.pageSize + "");
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.PRODUCT_COMMENT, params, BaseData.class, null, getCommentListener(), getCommentErrListener());
	}
	
	private Response.Listener<BaseData> getCommentListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				if (response.status.equals("1")) {
					// A first load or pull-down replaces the list; a pull-up keeps existing items
					// and adds the new page after them.
					if (commentPage.isUpToLoad == false) {
						comments.clear();
					}

					if (response.data != null && response.data.commentByProductId != null)
						comments.addAll(response.data.commentByProductId);
					
					commentPage.totalCount = response.page.totalCount;
					commentPage.pageCount = response.page.pageCount;
					adapter.notifyDataSetChanged();
				} else if (commentPage.isUpToLoad) {
					// A failed pull-up undoes its pageNo++ so the next pull-up asks for the same
					// page again.
					commentPage.pageNo--;
				}
				lv_comments.onRefreshComplete();
			}
			
		};
	}
	
	private Response.ErrorListener getCommentErrListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Network errors show no toast; they only roll back a pull-up's page and end the
				// refresh animation.
				if (commentPage.isUpToLoad) {
					commentPage.pageNo--;
				}
				loadingDialog.dismiss();
				lv_comments.onRefreshComplete();
			}
			
		};
	}

	@Override
	public void onPullDownToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		// Back to the first page; the list is cleared only when the response arrives, so old
		// comments stay visible until then.
		commentPage.pageNo = 1;
		commentPage.isUpToLoad = false;
		getData();
	}

	@Override
	public void onPullUpToRefresh(
			PullToRefreshBase<ListView> refreshView) {
		commentPage.pageNo++;
		commentPage.isUpToLoad = true;
		// Example: with pageCount 3, pulling up on page 3 makes pageNo 4, so no request is sent,
		// and pageNo stays above pageCount until a pull-down sets it back to 1.
		if (commentPage.pageNo > commentPage.pageCount) {
			ToastMgr.display("已经到底了!", 2);
			// Posted instead of called directly, so onRefreshComplete runs after this refresh
			// callback has returned.
			mHandler.post(mRefreshCompleted);
		} else {
			getData();
		}
	}
	
	private Runnable mRefreshCompleted = new Runnable() {

		@Override
		public void run() {
			lv_comments.onRefreshComplete();
		}
		
	};
}
