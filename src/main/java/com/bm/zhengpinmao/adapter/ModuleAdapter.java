/*
 * Shows module options as tappable labels, with at most one highlighted. A tap records the index
 * in selectedItem and the module in selected, redraws the list and reports both to
 * OnModuleClickListener. getView highlights the row whose position equals selectedItem and resets
 * the style of every other row.
 */
package com.bm.zhengpinmao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.Module;
import com.bm.zhengpinmao.utils.ViewHolder;

import java.util.List;

public class ModuleAdapter extends BaseAdapter implements View.OnClickListener{
	private OnModuleClickListener listener;
	private List<Module> data;
	private Context context;
	/**
	 * -1 means no row is highlighted.
	 */
	private int selectedItem = -1;
	private Module selected;
	
	public ModuleAdapter(Context context, List<Module> data){
		this.data = data;
		this.context = context;
	}
	
	public void setOnModuleClickListener(OnModuleClickListener listener) {
		this.listener = listener;
	}
	
	public List<Module> getData() {
		return data;
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	/**
	 * Changes only the highlight; selected, which getSelectedModule returns, is updated only by
	 * onClick.
	 */
	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
		notifyDataSetChanged();
	}
	
	public Module getSelectedModule(){
		// With no tap yet this defaults to the first module, so data must be non-empty here.
		if(selected == null){
			selected = data.get(0);
		}
		return selected;
	}

	public void setData(List<Module> data) {
		// A null or empty list is ignored, and the old data and selection stay.
		if(data == null || data.size() < 1){
			return;
		} else {
			this.data = data;
		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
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
			convertView = LayoutInflater.from(context).inflate(R.layout.item_module, null);
		}
		TextView tv_module_name = ViewHolder.get(convertView, R.id.tv_module_name);
		// Both branches are needed because convertView may be recycled from a highlighted row.
		if(selectedItem == position){
			setTextStyle(tv_module_name);
		} else{
			restoreTextStyle(tv_module_name);
		}
		tv_module_name.setText(data.get(position).moduleDetail);
		tv_module_name.setOnClickListener(this);
		tv_module_name.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int selected = (Integer)v.getTag();
		selectedItem = selected;
		this.selected = data.get(selected);
		notifyDataSetChanged();
		if(listener != null){
			listener.onModuleClick(this.selected, selected);
		}
	}
	
	private void setTextStyle(TextView view){
		view.setTextColor(Color.WHITE);
		view.setBackgroundResource(R.drawable.home_complain_bg);
	}
	
	private void restoreTextStyle(TextView view){
		view.setTextColor(context.getResources().getColor(R.color.main_text));
		view.setBackgroundResource(R.drawable.search_border);
	}
	
	public interface OnModuleClickListener {
		public void onModuleClick(Module module, int position);
	}
}
