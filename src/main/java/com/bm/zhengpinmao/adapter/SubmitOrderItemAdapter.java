/*
 * Shows the items of one shop on the order-submission screen. Each row reads the product for the
 * image and title, and the chosen model for the spec text and price. Each OrderItem must therefore
 * carry both a product and a model, since getView reads fields of both.
 */
package com.bm.zhengpinmao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.OrderItem;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CustomNetworkImageView;

import java.util.List;

/**
 * The items of one shop in the submit-order list (SubmitOrderAdapter makes one per shop).
 */
public class SubmitOrderItemAdapter extends BaseAdapter {

	private Context context;
	private List<OrderItem> items;

	public SubmitOrderItemAdapter(Context context, List<OrderItem> items) {
		super();
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		// The list must not be null, since this adapter has no empty fallback.
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_submit_order_item, null);
		}
		CustomNetworkImageView iv_product_image = ViewHolder.get(convertView, R.id.iv_product_image);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_product_module = ViewHolder.get(convertView, R.id.tv_product_module);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_product_count = ViewHolder.get(convertView, R.id.tv_product_count);

		OrderItem item = items.get(position);
		iv_product_image.setImageUrl(item.product.img1, App.getInstance().mImageLoader);
		tv_name.setText(item.product.title);
		tv_product_module.setText("规格 : " + item.modules.moduleDetail);
		// The price shown is the model's localPrice, not a field of the product.
		tv_price.setText("￥ " + item.modules.localPrice);
		// The count is prefixed with x, so 3 items show as x3.
		tv_product_count.setText("x" + item.count);
		return convertView;
	}

}
