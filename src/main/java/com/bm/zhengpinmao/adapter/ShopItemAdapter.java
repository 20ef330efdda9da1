/*
 * Fills rows of the shared layout item_productshops_list from a list of either BusinessMan or
 * ProductBusiness beans, chosen by the type passed to the constructor or to refreshData. getView
 * gets each child view through ViewHolder.get, then switches on type, casts the row's element and
 * copies its fields into the views. The price and sales block is hidden for plain shops and shown
 * for product shops. A shop with identify 1 gets a badge that opens a BigImgDialog with the bean's
 * busspic image. The list and the type are always replaced together, so each new list must hold
 * the kind of bean its type names.
 */
package com.bm.zhengpinmao.adapter;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.ProductBusiness;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.BigImgDialog;
import com.bm.zhengpinmao.views.CustomNetworkImageView;
import com.bm.zhengpinmao.views.RatingBar;

import java.util.List;

public class ShopItemAdapter extends BaseAdapter {

	private Context context;

	/**
	 * Elements are cast in getView according to type: BusinessMan for SHOPS_LIST and
	 * ProductBusiness for PRODUCTSHOPS_LIST. An element of the other class throws
	 * ClassCastException.
	 */
	private List<Object> list;
	public static final int SHOPS_LIST = 1;
	public static final int PRODUCTSHOPS_LIST = 2;
	private int type;

	public ShopItemAdapter(Context context, List<Object> list, int type) {
		super();
		this.context = context;
		this.list = list;
		this.type = type;
	}

	/**
	 * Swaps in the new list and type, then calls notifyDataSetChanged so the attached list view
	 * redraws its rows from them.
	 */
	public void refreshData(List<Object> list, int type) {
		this.list = list;
		this.type = type;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id, so an item's id changes whenever refreshData reorders
		// the list.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup arg2) {
		// Rows are reused, so a recycled row still shows the previous element's badge, listener
		// and visibility until the code below sets them again.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_productshops_list, null);
		}
		CustomNetworkImageView civ_url = ViewHolder.get(convertView,
				R.id.civ_shops_header);
		TextView tv_name = ViewHolder
				.get(convertView, R.id.tv_shops_name);
		ImageView iv_auth = ViewHolder.get(convertView,
				R.id.iv_shops_authicon);
		RatingBar rb_bar = ViewHolder.get(convertView,
				R.id.rb_shops_rating);
		TextView tv_address = ViewHolder.get(convertView,
				R.id.tv_shops_address);
		TextView tv_distance = ViewHolder.get(convertView,
				R.id.tv_shops_distance);
		LinearLayout ll_shops_more = ViewHolder.get(convertView,
				R.id.ll_shops_more);
		TextView tv_oldprice = ViewHolder.get(convertView,
				R.id.tv_shops_oldprice);
		TextView tv_price = ViewHolder.get(convertView,
				R.id.tv_shops_price);
		TextView tv_salescout = ViewHolder.get(convertView,
				R.id.tv_shops_sales_count);

		// 根据列表类型填充商铺或产品商铺的数据
		switch (type) {
		case SHOPS_LIST:
			final BusinessMan bm = ((BusinessMan) list.get(position));
			// The bean goes on the badge's tag instead of being captured by the listener. A click
			// on a recycled row then reads the element bound to it now. The tag is set even when
			// the element is null.
			iv_auth.setTag(bm);
			if (null != bm) {
				civ_url.setImageUrl(bm.logo,
						App.getInstance().mImageLoader);
				tv_name.setText(bm.name);
				// identify 0 shows the off badge and clears any listener left from a reused row.
				// identify 1 shows the on badge, and clicking it opens the certificate image.
				if (bm.identify == 0) {
					iv_auth.setBackgroundResource(R.drawable.collection_auth_off);
					iv_auth.setOnClickListener(null);
				} else if (bm.identify == 1) {
					iv_auth.setBackgroundResource(R.drawable.collection_auth_on);
					iv_auth.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// 认证点击事件
							BusinessMan bm = (BusinessMan)view.getTag();
							BigImgDialog dialog = new BigImgDialog(context);
							dialog.SetImage(bm.busspic);
							System.out.println("商铺认证："+bm.busspic);
							dialog.show();
						}
					});
				}
				rb_bar.setLevel(bm.level);
				tv_address.setText(bm.address);
				tv_distance.setText(bm.distance + "km");
			}
			// Plain shops carry no price or sales figures, so the block a reused product-shop row
			// may have shown is hidden.
			ll_shops_more.setVisibility(View.GONE);
			break;
		case PRODUCTSHOPS_LIST:
			final ProductBusiness productBussiness = ((ProductBusiness) list
					.get(position));

			iv_auth.setTag(productBussiness);
			if (null != productBussiness) {
				civ_url.setImageUrl(productBussiness.logo,
						App.getInstance().mImageLoader);
				tv_name.setText(productBussiness.bussName);

				if (productBussiness.identify == 0) {
					iv_auth.setBackgroundResource(R.drawable.collection_auth_off);
					iv_auth.setOnClickListener(null);
				} else if (productBussiness.identify == 1) {
					iv_auth.setBackgroundResource(R.drawable.collection_auth_on);
					iv_auth.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							// 认证点击事件
							ProductBusiness pb = (ProductBusiness)view.getTag();
							BigImgDialog dialog = new BigImgDialog(context);
							dialog.SetImage(pb.busspic);
							System.out.println("产品商铺认证："+pb.busspic);
							dialog.show();
						}
					});
				}
				rb_bar.setLevel(productBussiness.level);
				tv_address.setText(productBussiness.address);
				tv_distance.setText(productBussiness.distance + "km");
				// This block is made visible again here because a reused row may come from a plain
				// shop that hid it.
				ll_shops_more.setVisibility(View.VISIBLE);
				tv_oldprice.setText("￥ " + productBussiness.minRemotePrice);
				// setFlags replaces all of the paint's flags with strikethrough plus
				// anti-aliasing. This marks minRemotePrice as the crossed-out price shown next to
				// minLocalPrice.
				tv_oldprice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
				tv_price.setText("￥ "+productBussiness.minLocalPrice);
				tv_salescout.setText("已售"+productBussiness.sumSaled+"件");
			}
			break;
		}


		return convertView;
	}
}
