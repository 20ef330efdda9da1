/*
 * Renders product search results from the activity's own list, each row showing the image, title,
 * brand and business circle. The search type only changes colours, so setType stores it and asks
 * the list to redraw the visible rows.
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
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.utils.constant.Constant;
import com.bm.zhengpinmao.views.CustomSquareNetworkImageView;

import java.util.List;

/**
 * 商品搜索结果: image, name, brand and business circle of each product. The list is the
 * activity's own, which it fills before calling setType. getItem returns the Product itself.
 */
public class SearchResultAdapter extends BaseAdapter {

	private Context context;
	private List<Product> data;
	/**
	 * What the search was made by (Constant.SEARCH_TYPE_*); a brand or circle search shows that
	 * line in the main colour.
	 */
	private int type;

	public SearchResultAdapter(Context context, List<Product> data, int type) {
		super();
		this.context = context;
		this.data = data;
		this.type = type;
	}

	/**
	 * Sets the search type and redraws the list.
	 */
	public void setType(int type) {
		this.type = type;
		// Without this, the rows already on screen would keep the colours of the old type.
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
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_product_info, null);
		}
		// The views are found through ViewHolder.get on each call, since a recycled row may come
		// from any position.
		CustomSquareNetworkImageView civ_produtlist_icon = ViewHolder.get(convertView, R.id.civ_produtlist_icon);
		TextView tv_productlist_pname = ViewHolder.get(convertView, R.id.tv_productlist_pname);
		TextView tv_productlist_pbrand = ViewHolder.get(convertView, R.id.tv_productlist_pbrand);
		TextView tv_productlist_pcircle = ViewHolder.get(convertView, R.id.tv_productlist_pcircle);

		Product product = data.get(position);
		civ_produtlist_icon.setImageUrl(product.img1, App.getInstance().mImageLoader);
		tv_productlist_pname.setText(product.title);
		// The brand line always starts with the 品牌: label, while the circle line shows the name
		// alone.
		tv_productlist_pbrand.setText("品牌:" + product.brandName);
		tv_productlist_pcircle.setText(product.circleName);
		int normal = context.getResources().getColor(R.color.main_text);
		int matched = context.getResources().getColor(R.color.main);
		// Both colours are set on every call, because a recycled row may still carry the main
		// colour from an earlier type. For a brand search, the brand line uses main and the circle
		// line uses main_text. A circle search is the other way round, and any other type leaves
		// both in main_text.
		tv_productlist_pbrand.setTextColor(type == Constant.SEARCH_TYPE_BRAND ? matched : normal);
		tv_productlist_pcircle.setTextColor(type == Constant.SEARCH_TYPE_CIRCLE ? matched : normal);
		return convertView;
	}

}
