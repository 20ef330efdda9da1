/*
 * Shows shopping-cart order items in one list grouped by shop, with a shop header, shop and item
 * checkboxes and a quantity selector on each row. The constructor sorts the items by shop id and
 * builds indexer and positionMap, which getView, onClick and isAllChecked use to treat each run of
 * same-shop rows as one group. Check states and quantity overrides live in sparse maps keyed by
 * list position and are read again on every getView, so each change writes a map and then calls
 * notifyDataSetChanged. Selection, quantity and click events go out through the two listener
 * interfaces.
 */
package com.bm.zhengpinmao.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.SparseBooleanArray;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.OrderItem;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.CustomNetworkImageView;
import com.bm.zhengpinmao.views.SelectCountView;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class CartAdapter extends BaseAdapter implements View.OnClickListener,
		SelectCountView.OnCountChangedListener {
	/**
	 * Passed to OnProductClickedListener: TYPE_PRODUCT for a tap on the item detail area,
	 * TYPE_SHOP for a tap on the shop name.
	 */
	public static final int TYPE_PRODUCT = 1;
	public static final int TYPE_SHOP = 2;
	private Context context;
	private List<OrderItem> items;
	/** list的某一项映射到indexer的项 */
	private SparseIntArray positionMap = new SparseIntArray();
	/**
	 * Checked state of each item row, keyed by list position.
	 */
	private SparseBooleanArray itemCheckedMap = new SparseBooleanArray();
	/**
	 * Checked state of each shop checkbox, keyed by list position; that checkbox is visible only
	 * on the first row of a shop group, so only those keys are ever shown.
	 */
	private SparseBooleanArray shopCheckedMap = new SparseBooleanArray();
	/**
	 * Quantity overrides keyed by list position; a missing or zero entry makes getView fall back
	 * to the item's own count.
	 */
	private SparseIntArray countMap = new SparseIntArray();
	/**
	 * Keyed by the list position of the first row of each shop group, holding that group's row
	 * count; built by init.
	 */
	private SparseIntArray indexer;
	private OnSelectStatusChangedListener listener;
	private OnProductClickedListener mListener;

	public CartAdapter(Context context, List<OrderItem> items) {
		this.context = context;
		// The list is kept by reference and init sorts it in place, so the caller's list is
		// reordered too.
		this.items = items;
		init();
	}

	public void setOnSelectStatusChangedListener(
			OnSelectStatusChangedListener listener) {
		this.listener = listener;
	}

	public void setOnProductClickedListener(OnProductClickedListener listener) {
		this.mListener = listener;
	}

	/**
	 * Replaces the whole map; its keys must be positions in the sorted order that init produced.
	 */
	public void setCountMap(SparseIntArray countMap) {
		this.countMap = countMap;
		notifyDataSetChanged();
	}

	private void init() {
		// {0,3}这种格式indexer，每一项的值代表这一项有多少个子项
		indexer = new SparseIntArray();
		// Sorting by shop id makes every shop's rows contiguous, which both the grouping below and
		// the header logic in getView depend on.
		Collections.sort(items, new OrderComparator());
		int listIndex = 0;
		int count = 1;
		int indexerPosition = 0;
		// A row closes its group when it is the last row or the next row has a different shop id.
		// Example: shop ids 5,5,7 give indexer {0:2, 2:1} and positionMap {0:0, 1:0, 2:2}. An
		// empty list leaves both maps empty.
		for (int i = 0; i < items.size(); i++) {
			if (i == items.size() - 1) {
				indexer.put(indexerPosition, count);
				positionMap.put(i, listIndex);
			} else if (items.get(i).product.business.id == items.get(i + 1).product.business.id) {
				count++;
				positionMap.put(i, listIndex);
			} else {
				indexer.put(indexerPosition, count);
				positionMap.put(i, listIndex);
				count = 1;
				// The next group starts at the following row, so its rows map to that index.
				indexerPosition = i + 1;
				listIndex = indexerPosition;
			}
		}
	}

	class OrderComparator implements Comparator<OrderItem> {
		@Override
		public int compare(OrderItem lhs, OrderItem rhs) {
			Integer li = lhs.product.business.id;
			Integer ri = rhs.product.business.id;
			return li.compareTo(ri);
		}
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
					R.layout.item_cart_item, null);
		}
		final OrderItem item = items.get(position);
		OrderItem pre = null;
		if (position > 0) {
			pre = items.get(position - 1);
		}

		LinearLayout ll_header = ViewHolder.get(convertView, R.id.ll_header);
		CheckBox cb_shop = ViewHolder.get(convertView, R.id.cb_shop);
		TextView tv_shop_name = ViewHolder.get(convertView, R.id.tv_shop_name);
		CheckBox cb_item = ViewHolder.get(convertView, R.id.cb_item);
		CustomNetworkImageView iv_img = ViewHolder.get(convertView, R.id.iv_img);
		TextView tv_name = ViewHolder.get(convertView, R.id.tv_name);
		TextView tv_brand = ViewHolder.get(convertView, R.id.tv_brand);
		TextView tv_module = ViewHolder.get(convertView, R.id.tv_module);
		ImageView iv_outofdate = ViewHolder.get(convertView, R.id.iv_outofdate);
		TextView tv_price = ViewHolder.get(convertView, R.id.tv_price);
		SelectCountView selectCountView = ViewHolder.get(convertView,
				R.id.selectCountView);
		LinearLayout ll_detail = ViewHolder.get(convertView, R.id.ll_detail);
		final TextView tv_shop_phone = ViewHolder.get(convertView, R.id.tv_shop_phone);

		// Because the list is sorted, a header appears exactly on the first row of each shop
		// group; the phone text, tag and listener are set only there.
		if (pre == null) {
			ll_header.setVisibility(View.VISIBLE);
			tv_shop_name.setText(item.product.business.name);
			tv_shop_phone.setText(item.product.business.telephone);
			tv_shop_phone.setTag(item.product.business.telephone);
			tv_shop_phone.setOnClickListener(this);
		} else if (item.product.business.id != pre.product.business.id) {
			ll_header.setVisibility(View.VISIBLE);
			tv_shop_name.setText(item.product.business.name);
			tv_shop_phone.setText(item.product.business.telephone);
			tv_shop_phone.setTag(item.product.business.telephone);
			tv_shop_phone.setOnClickListener(this);
		} else {
			ll_header.setVisibility(View.GONE);
		}
		tv_shop_name.setTag(position);
		tv_shop_name.setOnClickListener(this);
		iv_img.setImageUrl(item.product.img.get(0), App.getInstance().mImageLoader);
		tv_name.setText(item.product.title);
		tv_module.setText("规格 : " + item.modules.moduleDetail);
		tv_price.setText("￥ " + item.product.minLocalPrice);
		tv_brand.setText("品牌 : " + item.product.brandName);
		// 0为下架
		if (item.product.issale == 0) {
			iv_outofdate.setVisibility(View.VISIBLE);
		} else {
			iv_outofdate.setVisibility(View.GONE);
		}
		Boolean isChecked = shopCheckedMap.get(position);
		cb_shop.setChecked(isChecked == null ? false : isChecked);
		cb_shop.setOnClickListener(this);
		cb_shop.setTag(position);
		isChecked = itemCheckedMap.get(position);
		cb_item.setChecked(isChecked == null ? false : isChecked);
		cb_item.setOnClickListener(this);
		cb_item.setTag(position);
		// A zero from countMap counts as no override: with no entry the row shows item.count,
		// while an entry of 3 shows 3.
		Integer count = countMap.get(position);
		// 下架的不可点击
		if (item.product.issale == 1) {
			selectCountView.setEnabled(cb_item.isChecked());
		} else {
			selectCountView.setEnabled(false);
		}
		selectCountView.setCount((count == null || count == 0) ? item.count : count);
		selectCountView.setOnCountChangedListener(this);
		selectCountView.setTag(position);
		ll_detail.setTag(position);
		ll_detail.setOnClickListener(this);
		return convertView;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.cb_shop:
			// Only the first row of a group shows this checkbox, so position is a group start and
			// indexer gives its size, for example 2 for a group covering rows 0 and 1.
			int position = (Integer) v.getTag();
			boolean isChecked = ((CheckBox) v).isChecked();
			shopCheckedMap.put(position, isChecked);
			for (int i = position; i < position + indexer.get(position); i++) {
				itemCheckedMap.put(i, isChecked);
			}
			notifyDataSetChanged();
			if (listener != null) {
				listener.onSelectStatusChanged(position, isChecked,
						indexer.get(position), -1);
			}
			break;
		case R.id.cb_item:
			position = (Integer) v.getTag();
			isChecked = ((CheckBox) v).isChecked();
			itemCheckedMap.put(position, isChecked);
			// Recomputes the shop checkbox of this row's group, which ends up checked only when
			// every row of that group is checked.
			int shopPosition = positionMap.get(position);
			shopCheckedMap.put(shopPosition, isAllChecked(position));
			notifyDataSetChanged();
			if (listener != null) {
				listener.onSelectStatusChanged(position, isChecked, -1, -1);
			}
			break;
		case R.id.tv_shop_name:
			position = (Integer) v.getTag();
			if (mListener != null) {
				mListener.onProductClicked(position, TYPE_SHOP);
			}
			break;
		case R.id.ll_detail:
			position = (Integer) v.getTag();
			if (mListener != null) {
				mListener.onProductClicked(position, TYPE_PRODUCT);
			}
			break;
		case R.id.tv_shop_phone:
			final String phone = (String)v.getTag();
			if(phone != null && phone.length() > 0) {
				// The phone comes from the tag set in getView, and a null or empty tag shows no
				// dialog. Confirming starts ACTION_CALL, which places the call directly and needs
				// the CALL_PHONE permission on Android.
				final CommonDialog commDialog = new CommonDialog(context, "是否拨打", phone, 2);
				commDialog.show();
				commDialog.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						commDialog.dismiss();
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+ phone ));
						context.startActivity(intent);
					}
				});
			}
			break;
		}
	}

	/**
	 * Counts the checked rows in the group containing pos, from its group start up to start plus
	 * size. Example: a group of 3 with 2 checked rows gives temp 2, so the result is false.
	 */
	private boolean isAllChecked(int pos) {
		int temp = 0;
		int position = positionMap.get(pos);
		for (int i = position; i < position + indexer.get(position); i++) {
			Boolean is = itemCheckedMap.get(i);
			if (is != null && is) {
				temp++;
			}
		}
		if (temp == indexer.get(position)) {
			return true;
		}
		return false;
	}

	/** 选择或反选全部商品 */
	public void selectAll(boolean status) {
		// Writes every position into both maps; the shop keys on rows that are not a group's first
		// row are never displayed.
		for (int i = 0; i < getCount(); i++) {
			itemCheckedMap.put(i, status);
			shopCheckedMap.put(i, status);
		}
		notifyDataSetChanged();
	}

	@Override
	public void onCountChanged(SelectCountView view, int count) {
		// The row position comes from the tag that getView set on this selector.
		if (listener != null) {
			listener.onSelectStatusChanged((Integer) view.getTag(), false, -1,
					count);
		}
	}

	/**
	 * groupSize is -1 except for shop checkbox changes, where it holds the group size. count is
	 * -1 except for quantity changes.
	 */
	public interface OnSelectStatusChangedListener {
		public void onSelectStatusChanged(int listPosition,
				boolean isItemChecked, int groupSize, int count);
	}

	/**
	 * position is the list row; type is TYPE_PRODUCT or TYPE_SHOP.
	 */
	public interface OnProductClickedListener {
		public void onProductClicked(int position, int type);
	}
}
