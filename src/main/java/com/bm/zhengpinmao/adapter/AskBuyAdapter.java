/*
 * Adapts a list of MyNoteBean notes into rows showing the author's avatar, nickname, title,
 * content and date. Rows are recycled through convertView, and setData swaps in a new list and
 * redraws.
 */
package com.bm.zhengpinmao.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.MyNoteBean;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CircleImageView;

import java.util.List;

public class AskBuyAdapter extends BaseAdapter {
	Context context;
	List<MyNoteBean> list;

	public AskBuyAdapter(Context context, List<MyNoteBean> list) {
		this.context = context;
		this.list = list;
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
		// Ids are plain positions, so they are not stable across setData.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflates the row layout only when no recycled view is given.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_mynote, null);
		}
		MyNoteBean noteBean = list.get(position);
		CircleImageView civ_mynote_icon = ViewHolder.get(convertView, R.id.civ_mynote_icon);
		TextView tv_mynote_nickname = ViewHolder.get(convertView, R.id.tv_mynote_nickname);
		TextView tv_mynote_title = ViewHolder.get(convertView, R.id.tv_mynote_title);
		TextView tv_mynote_content = ViewHolder.get(convertView, R.id.tv_mynote_content);
		TextView tv_mynote_date = ViewHolder.get(convertView, R.id.tv_mynote_date);

		// Every field is set on each call, since a recycled row still holds the previous note's
		// values.
		civ_mynote_icon.setDefaultResourse(true, R.drawable.ucenter_defaultuser);
		civ_mynote_icon.setImageUrl(noteBean.icon, App.getInstance().mImageLoader);
		tv_mynote_content.setText(noteBean.content);
		tv_mynote_date.setText(noteBean.createdate);
		tv_mynote_nickname.setText(noteBean.username);
		tv_mynote_title.setText(noteBean.title);
		return convertView;
	}

	public void setData(List<MyNoteBean> list) {
		// Keeps the caller's list reference, so later changes to that list appear on the next
		// redraw.
		this.list = list;
		notifyDataSetChanged();
	}
}
