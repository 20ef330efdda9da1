/*
 * Dropdown list shown in a PopupWindow under a TextView anchor, with one index highlighted as
 * selected. Data comes from the constructor or, when none is given, from the search string-array
 * resource. The adapter uses the selected index to colour its row, and setSelectedItem also copies
 * the chosen string into the anchor. Clicking a row selects it and closes the popup.
 */
package com.bm.zhengpinmao.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索页菜单
 * 
 */
public class PopMenu implements AdapterView.OnItemClickListener {
	private Context context;
	private ListView listView;
	private TextView parent;
	private MenuAdapter adapter;
	private PopupWindow menu;
	private LinearLayout ll_parent;

	private List<String> data;
	/**
	 * Index into data; the constructors that take it do not update the anchor text, only
	 * setSelectedItem does.
	 */
	private int selectedItem = 0;

	public PopMenu(Context context, TextView parent) {
		this.context = context;
		this.parent = parent;
		init();
	}

	public PopMenu(Context context, TextView parent, int selectedItem) {
		this.context = context;
		this.parent = parent;
		this.selectedItem = selectedItem;
		init();
	}

	public PopMenu(Context context, TextView parent, List<String> data) {
		this.context = context;
		this.parent = parent;
		this.data = data;
		init();
	}

	public PopMenu(Context context, TextView parent, List<String> data, int selectedItem) {
		this.context = context;
		this.parent = parent;
		this.data = data;
		this.selectedItem = selectedItem;
		init();
	}

	public List<String> getData() {
		return data;
	}

	public void setData(List<String> data) {
		this.data = data;
		// The adapter reads the data field on every call, so swapping the reference and notifying
		// is enough; the selected index and anchor text stay as they were.
		adapter.notifyDataSetChanged();
	}

	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
		adapter.notifyDataSetChanged();
		// Throws IndexOutOfBoundsException for an index outside data, e.g. index 3 in a three-item
		// list.
		parent.setText(data.get(selectedItem));
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Data must be ready before the menu, because the adapter created in initList reads it.
		initData();
		initMenu();
	}

	/**
	 * 初始化数据源
	 */
	private void initData() {
		if (data == null) {
			data = new ArrayList<String>();
			String[] array = context.getResources().getStringArray(R.array.search);
			for (String str : array) {
				data.add(str);
			}
			return;
		}

	}

	/**
	 * 菜单相关属性设置
	 */
	@SuppressLint("InflateParams")
	private void initMenu() {
		View view = LayoutInflater.from(context).inflate(R.layout.menu_search, null);
		menu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());// 按下返回键 菜单关闭 菜单外部也可用
		menu.update();
		initList(view);
	}

	/**
	 * 设置菜单的宽高，适配器
	 * 
	 * @param view
	 */
	private void initList(View view) {
		ll_parent = (LinearLayout) view.findViewById(R.id.ll_parent);
		// The anchor width is read once, at construction; if the anchor has not been laid out yet,
		// getWidth() returns 0.
		int width = parent.getWidth();
		LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) ll_parent.getLayoutParams();
		layoutParams.width = width;
		ll_parent.setLayoutParams(layoutParams);

		listView = (ListView) view.findViewById(R.id.lv_menu);
		adapter = new MenuAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	/**
	 * - 菜单适配器
	 * 
	 */
	class MenuAdapter extends BaseAdapter {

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
			// Rows are recycled, so both branches set a colour to clear an earlier highlight.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(R.layout.item_search_menu, null);
			}
			TextView text = ViewHolder.get(convertView, R.id.tv_item_menu);
			text.setText(data.get(position));
			if (position == selectedItem) {
				text.setTextColor(context.getResources().getColor(R.color.main));
			} else {
				text.setTextColor(context.getResources().getColor(R.color.main_text));
			}
			return convertView;
		}
	}

	/**
	 * - 条目点击事件
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		setSelectedItem(position);
		menu.dismiss();
	}

	/**
	 * - 显示菜单
	 */
	public void show() {
		// The isShowing checks keep repeated show or dismiss calls from acting twice.
		if (!menu.isShowing()) {
			menu.showAsDropDown(parent);
		}

	}

	/**
	 * - 隐藏菜单
	 */
	public void dismiss() {
		if (menu.isShowing()) {
			menu.dismiss();
		}
	}

}
