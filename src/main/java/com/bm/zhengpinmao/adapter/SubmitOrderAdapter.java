/*
 * Shows an order being submitted as one row per shop, each with that shop's products, item count,
 * subtotal, coupon, phone and delivery estimate. init sorts order.orderList in place by business
 * id and splits it into consecutive same-shop runs. It records each run's start index in indexer
 * and the run's shop in shops, and runs on construction and in setOrder before
 * notifyDataSetChanged. Only the last row shows the receiving address. Clicks from all rows reach
 * the single onClick, which opens address screens, reports a coupon choice through
 * OnCouponClickedListener, or confirms a phone call before placing it.
 */
package com.bm.zhengpinmao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.AddAddressActivity;
import com.bm.zhengpinmao.activity.AddressActivity;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.Order;
import com.bm.zhengpinmao.bean.OrderItem;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.NoScrollingListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;

public class SubmitOrderAdapter extends BaseAdapter implements View.OnClickListener {

	private Context context;
	private Order order;

	/**
	 * init fills this with one BusinessMan per row, in row order. The same list instance is
	 * cleared and refilled on every rebuild, so a reference taken from getShops follows later
	 * setOrder calls.
	 */
	private List<BusinessMan> shops = new ArrayList<BusinessMan>();

	private List<List<OrderItem>> sepratedItems;
	/**
	 * Maps a 1-based row number to the index in the sorted orderList where that row's items begin.
	 * An extra key, count+1, maps to the list size and marks the end of the last run.
	 */
	private LinkedHashMap<Integer, Integer> indexer;

	private int count;

	public SubmitOrderAdapter(Context context, Order order) {
		super();
		this.context = context;
		this.order = order;
		init();
	}

	public void setOrder(Order order) {
		this.order = order;
		init();
		notifyDataSetChanged();
	}

	private void init() {

		// Precondition: orderList holds at least one item. When it is empty, the only group is
		// empty and tempitems.get(0) throws IndexOutOfBoundsException.
		shops.clear();
		count = 1;
		sepratedItems = new ArrayList<List<OrderItem>>();
		indexer = new LinkedHashMap<Integer, Integer>();
		indexer.put(count, 0);
		List<OrderItem> items = order.orderList;
		// Sorting in place also reorders the caller's order.orderList. The grouping below needs
		// equal shop ids to be adjacent.
		Collections.sort(items, new OrderComparator());
		for (int i = 0; i < items.size(); i++) {
			// Each point where the next item belongs to a different shop starts a new row.
			// Example: shop ids 3,3,5,7,7 give count 3 and indexer {1:0, 2:2, 3:3}.
			if (i != items.size() - 1
					&& items.get(i).product.business.id != items
							.get(i + 1).product.business.id) {
				// 不是最后一个并且不是同一个商家，
				count++;
				indexer.put(count, i + 1);
			}
		}
		// In the example this adds 4:5. Run i then spans indexer(i) up to indexer(i+1), giving run
		// sizes 2, 1 and 2.
		indexer.put(count + 1, items.size());
		for (int i = 1; i <= count; i++) {
			int listcount = indexer.get(i + 1) - indexer.get(i);
			List<OrderItem> tempitems = new ArrayList<OrderItem>();
			int index = indexer.get(i);
			for (int j = 0; j < listcount; j++) {
				tempitems.add(items.get(j + index));
			}
			sepratedItems.add(tempitems);
			// All items in a run share one shop, so the first item names the row's shop.
			shops.add(tempitems.get(0).product.business);
		}

	}

	public List<BusinessMan> getShops() {
		return shops;
	}

	/********************** Override ********************************/

	@Override
	public int getCount() {
		return sepratedItems.size();
	}

	@Override
	public Object getItem(int position) {
		return sepratedItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_submit_order, null);
		}
		final List<OrderItem> items = sepratedItems.get(position);
		OrderItem item = items.get(0);
		TextView tv_shop_name = ViewHolder.get(convertView,
				R.id.tv_shop_name);
		RelativeLayout rl_coupon = ViewHolder.get(convertView,
				R.id.rl_coupon);
		TextView tv_add_address = ViewHolder.get(convertView,
				R.id.tv_add_address);
		LinearLayout ll_address = ViewHolder.get(convertView,
				R.id.ll_address);
		TextView tv_name = ViewHolder.get(convertView,
				R.id.tv_name);
		TextView tv_phone = ViewHolder.get(convertView,
				R.id.tv_phone);
		TextView tv_address = ViewHolder.get(convertView,
				R.id.tv_address);
		TextView tv_cprice = ViewHolder.get(convertView,
				R.id.tv_cprice);
		TextView tv_address_hint = ViewHolder.get(convertView,
				R.id.tv_address_hint);

		NoScrollingListView lv_products = ViewHolder.get(convertView,
				R.id.lv_products);
		TextView tv_i_count = ViewHolder.get(convertView,
				R.id.tv_i_count);
		TextView tv_i_price = ViewHolder.get(convertView,
				R.id.tv_i_price);
		TextView tv_express_charge = ViewHolder.get(convertView,
				R.id.tv_express_charge);
		TextView tv_reach_day = ViewHolder.get(convertView,
				R.id.tv_reach_day);
		TextView tv_shop_phone = ViewHolder.get(convertView,
				R.id.tv_shop_phone);


		tv_address_hint.setOnClickListener(this);
		tv_shop_name.setText(item.product.business.name);

		// The receiving address belongs to the whole order, so it is shown once, under the last
		// shop.
		if (position == getCount() - 1) {
			// 最后一个商家需要显示收货地址，添加地址等选项
			tv_address_hint.setVisibility(View.VISIBLE);

			// An address whose receiveAddress is empty counts as missing, and the add-address
			// prompt is shown instead.
			if (order.receive_address != null
					&& order.receive_address.receiveAddress.length() > 0) {
				tv_add_address.setVisibility(View.GONE);
				ll_address.setVisibility(View.VISIBLE);
				ll_address.setOnClickListener(this);
				tv_name.setText(order.receive_address.receiveName);
				tv_phone.setText(order.receive_address.receivePhone);
				tv_address.setText(order.receive_address.areaName
						+ order.receive_address.receiveAddress);
			} else {
				tv_add_address.setVisibility(View.VISIBLE);
				tv_add_address.setOnClickListener(this);
				ll_address.setVisibility(View.GONE);
			}
		} else {
			tv_address_hint.setVisibility(View.GONE);
			ll_address.setVisibility(View.GONE);
			tv_add_address.setVisibility(View.GONE);
		}

		rl_coupon.setOnClickListener(this);
		// The position is stored on the tag because this adapter is the one listener for every
		// row's coupon view.
		rl_coupon.setTag(position);

		lv_products.setAdapter(new SubmitOrderItemAdapter(context, items));

		// The coupon is read from the row's first item. The (int) cast drops the fraction, so a
		// discount of 5.9 shows as 5元.
		if (item.coupon == null) {
			tv_cprice.setText("0元");
		} else {
			tv_cprice.setText((int) item.coupon.discount + "元");
		}

		// Subtotal before any coupon: items of count 2 at 10.0 and count 1 at 3.5 give 3 pieces
		// and 23.5. This local count shadows the field.
		int count = 0;
		double price = 0.0;
		for (OrderItem tmp : items) {
			count = count + tmp.count;
			price = price + tmp.modules.localPrice * tmp.count;
		}

		tv_i_count.setText("共 " + count + " 件商品");
		tv_i_price.setText("￥ " + price);

		tv_shop_phone.setText(item.product.business.telephone);
		// The number goes on the tag so that onClick can read it without knowing which row was
		// tapped.
		tv_shop_phone.setTag(item.product.business.telephone);
		tv_shop_phone.setOnClickListener(this);
		tv_express_charge.setText("物流费另议");

		// A reachDay of zero or less hides the delivery estimate.
		if (item.product.business.reachDay <= 0) {
			tv_reach_day.setVisibility(View.GONE);
		} else {
			tv_reach_day.setVisibility(View.VISIBLE);
			tv_reach_day.setText("预计 " + item.product.business.reachDay
					+ " 日内送达");
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_address:
			Intent intent = new Intent(context, AddressActivity.class);
			context.startActivity(intent);
			break;

		case R.id.tv_address_hint:
			Intent intent1 = new Intent(context, AddressActivity.class);
			context.startActivity(intent1);
			break;
		case R.id.tv_add_address:
			Intent intent2 = new Intent(context, AddAddressActivity.class);
			intent2.putExtra("isFromOrder", true);
			context.startActivity(intent2);
			break;
		case R.id.rl_coupon:
			int position = (Integer) v.getTag();
			if (listener != null) {
				// Reports the index in the sorted order.orderList of the row's first item, not the
				// row number. With the example in init, row 1 reports 2.
				listener.onCouponClicked(indexer.get(position + 1));
			}
			break;
		case R.id.tv_shop_phone:

			// 拨打电话前的确认dialog
			final String phone=(String) v.getTag();
			if (phone!=null&&phone.length()>0) {
				final CommonDialog commDialog = new CommonDialog(context,
						"是否拨打",
						phone, 2);
				commDialog.show();
				// ACTION_CALL dials at once without opening the dialer and needs the CALL_PHONE
				// permission on Android. The dialog is the only confirmation step before the call.
				commDialog.setPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						commDialog.dismiss();
						Intent intent = new Intent(
								Intent.ACTION_CALL,
								Uri.parse("tel:" + phone));
						context.startActivity(intent);
					}
				});
			}
			break;

		default:
			break;
		}
	}

	private OnCouponClickedListener listener;

	public void setOnCouponClickedListener(OnCouponClickedListener listener) {
		this.listener = listener;
	}

	// 选择该店铺的优惠券
	public interface OnCouponClickedListener {
		void onCouponClicked(int position);
	}

	// 比较器比较店铺id;得到一个有序的订单集合，按店铺排列
	class OrderComparator implements Comparator<OrderItem> {

		@Override
		public int compare(OrderItem lhs, OrderItem rhs) {
			// Boxing both ids and comparing them orders items by ascending shop id.
			Integer li = Integer.valueOf(lhs.product.business.id);
			Integer ri = Integer.valueOf(rhs.product.business.id);
			return li.compareTo(ri);
		}
	}

}
