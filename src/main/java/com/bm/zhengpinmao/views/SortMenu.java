/*
 * Shows a drop-down list of sort options below an anchor view and reports the chosen row to a
 * listener. Each constructor stores its arguments and calls init. init fills data from the
 * R.array.sort string array when no list was given, then builds the popup and its adapter, which
 * the setters rely on. The inner adapter reads the outer data and selectedItem on every bind, so
 * changing either one and notifying is enough to redraw the check marks. A tap records the new
 * selection, closes the popup, then calls the listener with the row's index and text.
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
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.utils.ViewHolder;

import java.util.ArrayList;
import java.util.List;

/**
 * sortPopupWindow
 */
public class SortMenu implements AdapterView.OnItemClickListener
{

	private PopupWindow menu;

	private ListView listView;

	private View parent;

	private SortAdapter adapter;

	private List<String> data;

	private Context context;

	/**
	 * Index of the row that shows the check icon. It starts at 0 unless a constructor sets it, and
	 * it is never checked against the list size.
	 */
	private int selectedItem = 0;

	private OnSortItemClickedListener listener;

	/**
	 * @param context
	 * @param parent
	 * @param selectedItem
	 */
	public SortMenu(Context context, View parent, int selectedItem)
	{
		this.context = context;
		this.parent = parent;
		this.selectedItem = selectedItem;
		init();
	}

	/**
	 * @param context
	 * @param parent
	 */
	public SortMenu(Context context, TextView parent)
	{
		this.context = context;
		this.parent = parent;
		init();
	}

	/**
	 * @param context
	 * @param parent
	 * @param data
	 */
	public SortMenu(Context context, TextView parent, List<String> data)
	{
		this.context = context;
		this.parent = parent;
		this.data = data;
		init();
	}

	/**
	 * @param context
	 * @param parent
	 * @param data
	 * @param selectedItem
	 */
	public SortMenu(Context context, TextView parent, List<String> data, int selectedItem)
	{
		this.context = context;
		this.parent = parent;
		this.data = data;
		this.selectedItem = selectedItem;
		init();
	}

	/**
	 * @return the data
	 */
	public List<String> getData()
	{
		return data;
	}

	/**
	 * @param data
	 *            the data to set
	 */
	public void setData(List<String> data)
	{
		this.data = data;
		// adapter is set by init during construction, so this redraws from the new list.
		adapter.notifyDataSetChanged();
	}

	/**
	 * @return the selectedItem
	 */
	public int getSelectedItem()
	{
		return selectedItem;
	}

	/**
	 * @param selectedItem
	 *            the selectedItem to set
	 */
	public void setSelectedItem(int selectedItem)
	{
		this.selectedItem = selectedItem;
		adapter.notifyDataSetChanged();
	}

	private void init()
	{
		initData();
		initMenu();
	}

	private void initData()
	{
		// A list supplied by the caller is used as it is, even if empty. Only null falls back to
		// the resource array, whose entries are copied into a new ArrayList.
		if (data == null)
		{
			data = new ArrayList<String>();
			String[] array = context.getResources().getStringArray(R.array.sort);
			for (String str : array)
			{
				data.add(str);
			}
		}
	}

	@SuppressLint("InflateParams")
	private void initMenu()
	{
		View view = LayoutInflater.from(context).inflate(R.layout.layout_sort, null);
		menu = new PopupWindow(view, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// Focusable and outside-touchable together with a background drawable let a tap outside
		// the popup, or the back key, close it.
		menu.setFocusable(true);
		menu.setOutsideTouchable(true);
		menu.setBackgroundDrawable(new BitmapDrawable());
		menu.update();
		initList(view);
	}

	private void initList(View view)
	{
		listView = (ListView) view.findViewById(R.id.lv_sorts);
		adapter = new SortAdapter();
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		// The selection is saved before dismissing so the check mark is right the next time the
		// popup opens. For example, tapping row 2 moves the icon from row 0 to row 2 and passes
		// (2, data.get(2)) to the listener.
		setSelectedItem(position);
		menu.dismiss();
		if (listener != null)
		{
			listener.onSortItemClicked(position, data.get(position));
		}
	}

	public void show()
	{
		// Does nothing when the popup is already open, so it is not shown twice.
		if (menu.isShowing() == false)
		{
			menu.showAsDropDown(parent);
		}
	}

	public void dismiss()
	{
		if (menu.isShowing() == true)
		{
			menu.dismiss();
		}
	}

	public void setOnSortItemClickedListener(OnSortItemClickedListener listener)
	{
		this.listener = listener;
	}

	public interface OnSortItemClickedListener
	{
		public void onSortItemClicked(int position, String selectedItem);
	}

	class SortAdapter extends BaseAdapter
	{
		@Override
		public int getCount()
		{
			return data.size();
		}

		@Override
		public Object getItem(int position)
		{
			return data.get(position);
		}

		@Override
		public long getItemId(int position)
		{
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent)
		{
			// Rows are recycled, so the icon visibility below is set in both branches to clear any
			// state left over from an earlier row.
			if (convertView == null)
			{
				convertView = LayoutInflater.from(context).inflate(R.layout.item_sort, null);
			}
			TextView tv_selected = ViewHolder.get(convertView, R.id.tv_selected);
			ImageView iv_selected = ViewHolder.get(convertView, R.id.iv_selected);
			tv_selected.setText(data.get(position));
			if (position == selectedItem)
			{
				iv_selected.setVisibility(View.VISIBLE);
			}
			else
			{
				// INVISIBLE rather than GONE keeps the icon's space in the row.
				iv_selected.setVisibility(View.INVISIBLE);
			}
			return convertView;
		}
	}
}
