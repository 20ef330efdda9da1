/*
 * Builds the rows of a comment list from the caller's list of Comment beans. Each row shows the
 * avatar, user name, date and text, plus the shop's reply when there is one. Rows are reused, so
 * getView sets every view on each call. The row layout is read from layoutId only when a row is
 * inflated, which lets a subclass swap it in its constructor.
 */
package com.bm.zhengpinmao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.Comment;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CircleImageView;

import java.util.List;

/**
 * 商品评价列表（评价页）。The list is the caller's own: it adds to it and calls
 * notifyDataSetChanged. A null list counts as empty.
 */
public class CommentsAdapter extends BaseAdapter {

	private Context context;
	private List<Comment> data;
	/**
	 * Row layout; ProductCommentsAdapter shows the same rows in the shorter item_comment.
	 */
	protected int layoutId = R.layout.item_comment_more;

	public CommentsAdapter(Context context, List<Comment> data) {
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list never calls getItem or getView on it.
		return data == null ? 0 : data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so ids do not stay stable when the list changes.
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflated without a parent, so the layout attributes on the row's root are not
			// applied.
			convertView = LayoutInflater.from(context).inflate(layoutId, null);
		}
		CircleImageView iv_header = ViewHolder.get(convertView, R.id.iv_header);
		TextView tv_username = ViewHolder.get(convertView, R.id.tv_username);
		TextView tv_date = ViewHolder.get(convertView, R.id.tv_date);
		TextView tv_content = ViewHolder.get(convertView, R.id.tv_content);
		LinearLayout ll_reply = ViewHolder.get(convertView, R.id.ll_reply);
		TextView tv_reply = ViewHolder.get(convertView, R.id.tv_reply);

		Comment comment = data.get(position);
		iv_header.setDefaultResourse(true, R.drawable.ucenter_defaultuser);
		// The avatar is fetched through the shared image loader, so it comes from the in-memory
		// cache when it has already been loaded.
		iv_header.setImageUrl(comment.icon, App.getInstance().mImageLoader);
		tv_username.setText(comment.username);
		tv_date.setText(comment.createdate);
		tv_content.setText(comment.content);
		// 商家回复 shows only when there is one; both branches set it because rows are recycled.
		if (comment.replyContent != null && comment.replyContent.length() > 0) {
			ll_reply.setVisibility(View.VISIBLE);
			tv_reply.setText(comment.replyContent);
		} else {
			ll_reply.setVisibility(View.GONE);
		}
		return convertView;
	}

}
