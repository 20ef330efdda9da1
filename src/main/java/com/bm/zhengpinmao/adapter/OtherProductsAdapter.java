/*
 * Shows products in item_other_product rows with an image, a title, the sold count and prices,
 * reusing recycled row views. Each getView fetches the row's Product and hides the struck-through
 * original price when minRemotePrice is NaN. It also colours only the digits of the sold count.
 */
package com.bm.zhengpinmao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CustomNetworkImageView;

import java.util.List;

public class OtherProductsAdapter extends BaseAdapter {

	private List<Product>		data;
	private Context				context;

	public OtherProductsAdapter(Context context, List<Product> data) {
		super();
		this.context = context;
		this.data = data;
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_other_product, null);
		}
		CustomNetworkImageView iv_image = ViewHolder.get(convertView, R.id.iv_image);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_saled = ViewHolder.get(convertView, R.id.tv_saled);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		TextView tv_oprice = ViewHolder.get(convertView, R.id.tv_oprice);
		Product product = data.get(position);
		// NaN means there is no original price, so the field is hidden; otherwise the field is
		// made visible again, since a recycled row may have hidden it, and struck through.
		if (Double.isNaN(product.minRemotePrice)) {
			tv_oprice.setVisibility(View.GONE);
		} else {
			tv_oprice.setVisibility(View.VISIBLE);
			tv_oprice.setText("￥" + product.minRemotePrice);
			tv_oprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		}
		iv_image.setImageUrl(product.img1, App.getInstance().mImageLoader);
		tv_name.setText(product.title);
		// count is the number of digits in sumSaled, and the span starts after the two-character
		// prefix. For 125 the text is 已售125件, and indices 2 to 5 cover exactly 125.
		int count = (product.sumSaled + "").length();
		SpannableString saledText = new SpannableString("已售" + product.sumSaled + "件");
		saledText.setSpan(new ForegroundColorSpan(0xFF29D2CA), 2, count + 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		tv_saled.setText(saledText);
		tv_price.setText("￥" + product.minLocalPrice);
		return convertView;
	}

}
