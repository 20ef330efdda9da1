/*
 * Shows a list of collected items as either product rows or shop rows, each with a checkbox, and
 * tracks which rows are checked. A caller picks the mode and data with setDataAndType, and can
 * call initData to reset the checked flags for the current rows. getView fills each row from the
 * list and restores its checkbox from the product or shop SparseBooleanArray. onClick writes each
 * toggle back into that array, using the row position kept in the checkbox tag. Both arrays can be
 * read or replaced from outside, so the caller can see which rows are selected.
 */
package com.bm.zhengpinmao.adapter;

import android.content.Context;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.MyCollectionBean;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CustomSquareNetworkImageView;
import com.bm.zhengpinmao.views.RatingBar;

import java.util.List;

public class MyCollectionAdapter extends BaseAdapter implements View.OnClickListener {

	private Context mContext;
	/**
	 * Holds either MyCollectionBean or BusinessMan objects; getView casts by the adapter-wide
	 * type, so the list must match it.
	 */
	private List<Object> list;
	private LayoutInflater inflater;
	/**
	 * Mode for the whole list (TYPE_PRODUCT or TYPE_SHOP); set only by setDataAndType.
	 */
	private int type;
	public static final int TYPE_null = 0;
	public static final int TYPE_PRODUCT = 1;
	public static final int TYPE_SHOP = 2;
	private SparseIntArray positionMap = new SparseIntArray();

	/**
	 * Checked state per row position for product mode; keys are list positions, not item ids.
	 */
	private SparseBooleanArray isProductSelected = new SparseBooleanArray();

	private SparseBooleanArray isShopSelected = new SparseBooleanArray();
	private String id;

	public MyCollectionAdapter(Context mContext, List<Object> list) {
		super();
		this.mContext = mContext;
		this.list = list;

		inflater = LayoutInflater.from(mContext);

	}

	/**
	 * Swaps in the list and writes false for positions 0 to count-1 in the array chosen by the
	 * type argument; the other array, entries past the new count and this.type are left as they
	 * were, and no refresh is triggered.
	 */
	public void initData(int type, List<Object> list1) {
		// 初始化关键代码，将所有CheckBox设为未选中状态
		list = list1;
		if (getCount() > 0) {
			if (type == TYPE_PRODUCT) {
				for (int i = 0; i < getCount(); i++) {

					isProductSelected.put(i, false);

				}
			} else if (type == TYPE_SHOP) {
				for (int i = 0; i < getCount(); i++) {

					isShopSelected.put(i, false);

				}
			}

		}

	}

	public void setDataAndType(List<Object> list, int type) {
		this.type = type;
		this.list = list;
		notifyDataSetChanged();
	}

	public int getType() {
		return this.type;
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public Object getItem(int position) {
		return list == null ? null : list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {

		// Every row gets the same view type, taken from the adapter mode, so recycled views always
		// match the layout being bound.
		return type == TYPE_PRODUCT ? TYPE_PRODUCT : (type == TYPE_SHOP ? TYPE_SHOP : TYPE_null);
	}

	@Override
	public int getViewTypeCount() {

		// Must be greater than the largest type returned (2), so that all three constants are
		// valid view types.
		return 3;
	}

	public int getIsProductSelectedSize() {
		return isProductSelected.size();
	}

	public SparseBooleanArray getIsProductSelected() {
		return isProductSelected;
	}

	public void setIsProductSelected(SparseBooleanArray isProductSelected) {
		this.isProductSelected = isProductSelected;
	}

	public SparseBooleanArray getIsShopSelected() {
		return isShopSelected;
	}

	public void setIsShopSelected(SparseBooleanArray isShopSelected) {
		this.isShopSelected = isShopSelected;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// This local shadows the field; with TYPE_null neither case runs and convertView is
		// returned as passed in.
		int type = getItemViewType(position);
		Boolean isChecked = false;
		switch (type) {

		case TYPE_PRODUCT:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_mycollection_product, null);
			}

			MyCollectionBean collectionBean = (MyCollectionBean) list.get(position);
			CustomSquareNetworkImageView civ_collection_icon = ViewHolder.get(convertView, R.id.civ_collection_icon);
			TextView tv_pname = ViewHolder.get(convertView, R.id.tv_collection_pname);
			TextView tv_price = ViewHolder.get(convertView, R.id.tv_collection_price);
			CheckBox cb_collection_product = ViewHolder.get(convertView, R.id.cb_collection_product);
			// 从map中取得状态，设置item的选中状态
			isChecked = isProductSelected.get(position);
			cb_collection_product.setChecked(isChecked == null ? false : isChecked);
			cb_collection_product.setOnClickListener(this);
			// The position tag is reset on every bind, so a recycled checkbox reports its current
			// row in onClick.
			cb_collection_product.setTag(position);
			// Leaves the id of the most recently bound product row, which is not necessarily the
			// one clicked.
			setId(collectionBean.id + "");
			if (collectionBean != null) {
				civ_collection_icon.setImageUrl(collectionBean.img1, App.getInstance().mImageLoader);
				tv_pname.setText(collectionBean.name);
				// A price of 12.5 shows as "¥:12.5".
				tv_price.setText("¥:" + collectionBean.price);
			}

			break;
		case TYPE_SHOP:
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_mycollection_shop, null);
			}

			BusinessMan businessman = (BusinessMan) list.get(position);
			CustomSquareNetworkImageView civ_icon = ViewHolder.get(convertView, R.id.civ_collection_shop_icon);
			TextView tv_collection_shop_pname = ViewHolder.get(convertView, R.id.tv_collection_shop_pname);
			ImageView iv_shop_auth = ViewHolder.get(convertView, R.id.iv_collection_shop_auth);
			RatingBar rb_raputation = ViewHolder.get(convertView, R.id.rb_collection_shop_raputation);
			CheckBox cb_collection_shop = ViewHolder.get(convertView, R.id.cb_collection_shop);
			System.out.println("size:" + isShopSelected.size() + " position:" + position);
			// 从map中取得状态，设置item的选中状态
			isChecked = isShopSelected.get(position);
			cb_collection_shop.setChecked(isChecked == null ? false : isChecked);
			cb_collection_shop.setOnClickListener(this);
			cb_collection_shop.setTag(position);
			if (businessman != null) {
				civ_icon.setImageUrl(businessman.logo, App.getInstance().mImageLoader);
				tv_collection_shop_pname.setText(businessman.name);
				// Only 0 and 1 set a badge; any other value keeps whatever background a recycled
				// view already had.
				if (businessman.identify == 0) {
					iv_shop_auth.setBackgroundResource(R.drawable.collection_auth_off);
				} else if (businessman.identify == 1) {
					iv_shop_auth.setBackgroundResource(R.drawable.collection_auth_on);
				}
				rb_raputation.setLevel(businessman.level);

			}
			break;
		default:
			break;
		}

		return convertView;
	}

	@Override
	public void onClick(View v) {
		// The tag set in getView gives the row position; the listener runs after the toggle, so
		// isChecked is the new state.
		int position = (Integer) v.getTag();
		switch (v.getId()) {
		case R.id.cb_collection_product:

			boolean isChecked = ((CheckBox) v).isChecked();
			isProductSelected.put(position, isChecked);
			System.out.println("position:" + position + " isChecked:" + isChecked);
			break;
		case R.id.cb_collection_shop:

			boolean isChecked2 = ((CheckBox) v).isChecked();
			isShopSelected.put(position, isChecked2);
			System.out.println("position:" + position + " isChecked:" + isChecked2);
			break;
		default:
			break;
		}

	}
}
