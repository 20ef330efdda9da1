/*
 * Lists cities grouped by the uppercase first letter of each city's first field. It shows the
 * letter above the first city of each run and a divider only between cities that share a letter.
 * The constructor also builds alphaIndex, which maps each letter to the row where its run begins,
 * for callers that jump to a letter. Both depend on the list already being ordered so equal
 * letters are contiguous, and on the shared current, prevous and next fields, which each getView
 * call overwrites before using them.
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

import java.util.HashMap;
import java.util.List;

@SuppressLint("InflateParams")
public class CityListAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<City> list;
	/**
	 * Built only in the constructor; setList does not rebuild it. If one letter appeared in two
	 * separate runs, put would keep the start of the later run.
	 */
	private HashMap<String, Integer> alphaIndex;
	private final int VIEW_TYPE = 1;

	public CityListAdapter(Context context, List<City> list) {
		this.inflater = LayoutInflater.from(context);
		this.list = list;
		alphaIndex = new HashMap<String, Integer>();
		// Example: first letters A,A,B give {A:0, B:2}.
		for (int i = 0; i < list.size(); i++) {
			// 当前汉语拼音首字母
			if (i == 0) {
				alphaIndex.put(getFirstLetter(list.get(i).first), i);
			} else {
				current = getFirstLetter(list.get(i).first);
				prevous = getFirstLetter(list.get(i - 1).first);
				if (!current.equals(prevous)) {
					alphaIndex.put(current, i);
				}
			}
		}
	}

	public List<City> getList() {
		return list;
	}

	public void setList(List<City> list) {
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

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE;
	}
	
	/**
	 * These fields are shared with the constructor. next is null for the last row, which has no
	 * following row.
	 */
	private String current, prevous,next;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vHolder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_select_city, null);
			vHolder = new ViewHolder();
			vHolder.alphaTextView = (TextView) convertView.findViewById(R.id.alpha);
			vHolder.nameTextView = (TextView) convertView.findViewById(R.id.name);
			vHolder.divider = convertView.findViewById(R.id.divider);
			convertView.setTag(vHolder);
		} else {
			vHolder = (ViewHolder) convertView.getTag();
		}

		vHolder.nameTextView.setText(list.get(position).name);
		if (position < getCount() - 1) {
			next = getFirstLetter(list.get(position + 1).first);
		} else {
			next = null;
		}
		if (position == 0) {
			current = getFirstLetter(list.get(position).first);
			vHolder.alphaTextView.setText(current);
			vHolder.alphaTextView.setVisibility(View.VISIBLE);
		} else {
			current = getFirstLetter(list.get(position).first);
			prevous = getFirstLetter(list.get(position - 1).first);
			if (!current.equals(prevous)) {
				vHolder.alphaTextView.setText(current);
				vHolder.alphaTextView.setVisibility(View.VISIBLE);
			} else {
				vHolder.alphaTextView.setVisibility(View.GONE);
			}
		}
		
		// The divider shows only when the following row has the same letter, so it is hidden on
		// the last row of each run, including the final row of the list.
		if(!current.equals(next)) {
			vHolder.divider.setVisibility(View.GONE);
		} else {
			vHolder.divider.setVisibility(View.VISIBLE);
		}
		
		return convertView;
	}

	private class ViewHolder {
		private TextView nameTextView;
		private TextView alphaTextView;
		private View divider;
	}

	@SuppressLint("DefaultLocale")
	private String getFirstLetter(String str) {
		char letter = str.trim().substring(0, 1).charAt(0);
		return String.valueOf(letter).toUpperCase();
	}

	public HashMap<String, Integer> getAlphaIndex() {
		if (alphaIndex != null) {
			return alphaIndex;
		} else {
			return null;
		}
	}
}
