/*
 * Feeds a grid of city names from the activity's list, one text view per cell.
 */
package com.bm.zhengpinmao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.City;

import java.util.List;

/**
 * 热门城市 grid. Positions are those of the list, which the activity reads back on a click. A null
 * list counts as empty.
 */
public class HotCitiesAdapter extends BaseAdapter {

	private Context context;
	private List<City> list;

	public HotCitiesAdapter(Context context, List<City> list) {
		super();
		this.context = context;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_hot_city, null);
		}
		// Looked up on every call, since a recycled cell keeps no reference to its view.
		TextView tv_hot_city = (TextView) convertView.findViewById(R.id.tv_hot_city);
		// Only the city's name is shown, and every cell, new or recycled, gets it set again.
		tv_hot_city.setText(list.get(position).name);
		return convertView;
	}

}
