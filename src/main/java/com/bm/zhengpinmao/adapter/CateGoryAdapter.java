/*
 * Shows one name per cell for a list holding categories, brands or business circles. The type
 * field chooses which bean class each element is cast to and which of its fields is displayed.
 * setDataAndType swaps the list and the type together and refreshes, so the two must always match.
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
import com.bm.zhengpinmao.bean.Brand;
import com.bm.zhengpinmao.bean.BusinessCircle;
import com.bm.zhengpinmao.bean.Category;
import com.bm.zhengpinmao.utils.ViewHolder;

import java.util.List;

public class CateGoryAdapter extends BaseAdapter {
	public static final int TYPE_CATEGORY = 1;
	public static final int TYPE_BRAND = 2;
	public static final int TYPE_CIRCLE = 3;
	/**
	 * One of TYPE_CATEGORY, TYPE_BRAND or TYPE_CIRCLE; every element of data must be of the
	 * matching bean class, or getView throws ClassCastException.
	 */
	private int type;
	private Context context;
	private List<Object> data;
	
	public CateGoryAdapter(Context context, List<Object> data, int type){
		this.context = context;
		this.data = data;
		this.type = type;
	}
	
	public List<Object> getData() {
		return data;
	}

	public int getType() {
		return type;
	}

	public void setDataAndType(List<Object> data, int type){
		// The type and the data are replaced together before the refresh, so getView never pairs
		// the new list with the old type.
		this.type = type;
		this.data = data;
		notifyDataSetChanged();
	}
	
	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if(convertView == null){
			convertView = LayoutInflater.from(context).inflate(R.layout.item_category_gv1, null);
		}
		
		TextView text = ViewHolder.get(convertView, R.id.tv_category_name);
		
		switch (type) {
		case TYPE_CATEGORY:
			Category category = (Category)data.get(position);
			text.setText(category.name);
			break;
		case TYPE_BRAND:
			Brand brand = (Brand)data.get(position);
			text.setText(brand.brandName);
			break;
		case TYPE_CIRCLE:
			BusinessCircle circle = (BusinessCircle)data.get(position);
			text.setText(circle.name);
			break;
		// Any other type leaves the text untouched, so a recycled cell keeps whatever name it
		// showed before.
		default:
			break;
		}
		return convertView;
	}
}
