/*
 * Adapts a list of delivery addresses for single-choice selection. Two indices are kept: primary
 * marks the default address, shown with a colored suffix, and selected marks the row whose radio
 * button is checked. Tapping a row moves selected, setPrimary moves both, and callers read
 * getSelected to learn the user's choice.
 */
package com.bm.zhengpinmao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.ReceiveAddress;
import com.bm.zhengpinmao.utils.ViewHolder;

import java.util.List;

/**
 * 收货地址列表适配器
 * 
 * 
 */
public class AddressAdapter extends BaseAdapter implements View.OnClickListener {
	private Context context;
	private List<ReceiveAddress> addresses;
	/**
	 * Index of the default address; stays 0 when no address is flagged as default.
	 */
	private int primary = 0;
	private int selected = 0;

	public AddressAdapter(Context context, List<ReceiveAddress> addresses) {
		this.context = context;
		this.addresses = addresses;
		init();
	}

	/**
	 * Takes the first address with isDefault == 1; if none is flagged, primary and selected keep
	 * their current values.
	 */
	private void init() {
		for (int i = 0; i < addresses.size(); i++) {
			ReceiveAddress address = addresses.get(i);
			if (address.isDefault == 1) {// 设置默认地址
				primary = i;
				selected = i;
				break;
			}
		}
	}

	@Override
	public int getCount() {
		return addresses.size();
	}

	@Override
	public Object getItem(int position) {
		return addresses.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_address, null);
		}
		ReceiveAddress address = addresses.get(position);
		RadioButton cb_cb = ViewHolder.get(convertView, R.id.cb_cb);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_tel = ViewHolder.get(convertView, R.id.tv_tel);
		TextView tv_add = ViewHolder.get(convertView, R.id.tv_add);
		RelativeLayout rl_parent = ViewHolder.get(convertView, R.id.rl_parent);
		// The check state is set on every call because a recycled row may still carry another
		// address's state.
		if (position == selected) { // 选中当前选择的地址
			cb_cb.setChecked(true);
		} else {
			cb_cb.setChecked(false);
		}
		tv_name.setText(address.receiveName);
		tv_tel.setText(address.receivePhone);
		tv_add.setText(address.areaName + address.receiveAddress);
		if (position == primary) {
			SpannableString str = new SpannableString(address.areaName
					+ address.receiveAddress + "【默认】");
			// The suffix "【默认】" is four characters, so the span covers exactly the last four;
			// 0xFF29D2CA is an opaque ARGB color.
			str.setSpan(new ForegroundColorSpan(0xFF29D2CA), str.length() - 4, str.length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_add.setText(str);
		}
		rl_parent.setOnClickListener(this);
		// The position tag tells onClick which row was tapped, since one listener serves every
		// row.
		rl_parent.setTag(position);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		int position = (Integer) v.getTag();
		selected = position;
		notifyDataSetChanged();
	}

	public int getPrimary() {
		return primary;
	}

	public void setPrimary(int primary) {
		this.primary = primary;
		// Selection follows the new default, so the checked row matches it.
		selected = primary;
		notifyDataSetChanged();
	}

	public int getSelected() {
		return selected;
	}

	public void setSelected(int selected) {
		this.selected = selected;
		notifyDataSetChanged();
	}

	public void reinitialize() {
		// Rescans the current list for the default but does not redraw, so callers need
		// notifyDataSetChanged afterwards.
		init();
	}
}
