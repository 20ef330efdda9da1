/*
 * Lists the items of a checkout, showing each shop's name and phone only above the first item of a
 * run of same-shop rows, along with the product image, title, unit price and quantity. Unlike
 * CartAdapter it does not sort, so rows must already be grouped by shop to get one header per
 * shop. Tapping a visible phone number opens a confirmation dialog whose positive button calls
 * that number.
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
import android.widget.TextView;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.OrderItem;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.CustomNetworkImageView;

import java.util.List;

public class CheckOutAdapter extends BaseAdapter implements View.OnClickListener{
	/**
	 * Created on the first phone tap and reused for every later tap.
	 */
	private CommonDialog mDialog;
	Context context;
	List<OrderItem> items;

	public CheckOutAdapter(Context context, List<OrderItem> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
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
			convertView = LayoutInflater.from(context).inflate(
					R.layout.check_out_item, null);
		}
		OrderItem item = items.get(position);
		OrderItem pre = null;
		if (position > 0) {
			pre = items.get(position - 1);
		}
		TextView co_company_name = ViewHolder.get(convertView, R.id.co_company_name);
		TextView co_company_tel = ViewHolder.get(convertView, R.id.co_company_tel);
		CustomNetworkImageView co_product_img = ViewHolder.get(convertView, R.id.co_product_img);
		TextView co_product_name = ViewHolder.get(convertView, R.id.co_product_name); 
		TextView co_product_price = ViewHolder.get(convertView, R.id.co_product_price); 
		TextView co_product_size = ViewHolder.get(convertView, R.id.co_product_size); 
		// A header shows when this row is the first one or its shop id differs from the previous
		// row's; for example, shops 5,5,7 show headers on rows 0 and 2.
		if (pre == null) {
			co_company_name.setVisibility(View.VISIBLE);
			co_company_tel.setVisibility(View.VISIBLE);
			co_company_name.setText(item.product.business.name);
			co_company_tel.setText(item.product.business.telephone);
		} else if (item.product.business.id != pre.product.business.id) {
			co_company_name.setVisibility(View.VISIBLE);
			co_company_tel.setVisibility(View.VISIBLE);
			co_company_name.setText(item.product.business.name);
			co_company_tel.setText(item.product.business.telephone);
		} else {
			co_company_name.setVisibility(View.GONE);
			co_company_tel.setVisibility(View.GONE);
		}
		// Every row's phone view gets the listener and the phone tag, but the view is GONE on rows
		// without a header, so only header phones can be tapped.
		co_company_tel.setOnClickListener(this);
		co_company_tel.setTag(item.product.business.telephone);
		co_product_img.setImageUrl(item.product.img1,
				App.getInstance().mImageLoader);
		co_product_name.setText(item.product.title);
		// The price comes from the chosen module's localPrice, not from the product.
		co_product_price.setText("￥ " + item.modules.localPrice);
		co_product_size.setText("x" + item.count);
		return convertView;
	}

	@Override
	public void onClick(final View v) {
		if(mDialog == null) {
			mDialog = new CommonDialog(context, "提示", "是否确认拨打", 2);
		}
		mDialog.show();
		// The positive listener is replaced on each tap so that it captures the view just tapped,
		// and it reads the phone from that view's tag only when the user confirms.
		mDialog.setPositiveListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				final String phone = (String) v.getTag();
				Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + phone));
				context.startActivity(intent);
				mDialog.dismiss();
			}
		});
	}
}
