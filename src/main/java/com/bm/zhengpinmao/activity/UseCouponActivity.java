/*
 * Lists the coupons the server allows for one order item and returns the one the user taps.
 * onCreate shows the loading dialog, and init reads the busid, totalPay and OrderItem extras that
 * getmycoupon then posts. The success listener stores couponList, marks the item's current coupon
 * and builds the adapter. Tapping a row records it in selected, puts the Coupon in the result with
 * RESULT_OK and finishes. tv_no is shown when the request fails, when the status is not "1", or
 * when the list is empty.
 */
package com.bm.zhengpinmao.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Coupon;
import com.bm.zhengpinmao.bean.OrderItem;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.NavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

public class UseCouponActivity extends BaseActivity {

	private Activity context;
	private NavigationBar nvbar;
	private TextView tv_shop_name, tv_no;
	private PullToRefreshListView lv_coupons;
	/**
	 * Position in couponList of the checked coupon, or -1 when none is checked; the adapter reads
	 * it for every row's radio button.
	 */
	private int selected = -1;

	private UseCouponAdapter adapter;
	public List<Coupon> couponList;

	private OrderItem item;
	private String busid;
	private double totalPay;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_use_coupon);
		loadingDialog.show();
		findViews();
		init();
		// Runs after init because the request sends busid and totalPay, which init fills in from
		// the extras.
		getmycoupon();
		addListeners();
	}

	public void getmycoupon() {
		String URL = Urls.GET_CANUSECOUPON_URL;
		HttpVolleyRequest<BaseData> mJsonObjectRequest = new HttpVolleyRequest<BaseData>(
				this, false);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberId",
				SharedPreferencesHelper.getInstance(this).getUserID());
		params.put("bussId", busid);
		// totalPay is -1 when the caller passed no totalPay extra.
		params.put("sumPrice", totalPay + "");
		mJsonObjectRequest.HttpVolleyRequestPost(URL, params, BaseData.class,
				null, listener(), errorListener());
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadingDialog.dismiss();
				tv_no.setVisibility(View.VISIBLE);
			}
		};
	}

	private Response.Listener<BaseData> listener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				if (response.status.equals("1")) {
					loadingDialog.dismiss();
					if (response.data.couponList != null
							&& response.data.couponList.size() != 0) {
						couponList = response.data.couponList;
						tv_no.setVisibility(View.GONE);
						// Runs before initList so that the first rows drawn already show the
						// current coupon as checked.
						initSelectedItem();
						initList();
					} else {
						tv_no.setVisibility(View.VISIBLE);
					}
				} else {
					loadingDialog.dismiss();
					tv_no.setVisibility(View.VISIBLE);
				}
			}
		};
	}

	@Override
	public void findViews() {
		nvbar = (NavigationBar) findViewById(R.id.navbar);
		tv_shop_name = (TextView) findViewById(R.id.tv_shop_name);
		lv_coupons = (PullToRefreshListView) findViewById(R.id.lv_coupons);
		tv_no = (TextView) findViewById(R.id.tv_no);
	}

	@Override
	public void init() {
		context = this;
		nvbar.setTitle("");

		busid = getIntent().getStringExtra("busid");
		totalPay = getIntent().getDoubleExtra("totalPay", -1);
		System.out.println("memberId+"
				+ SharedPreferencesHelper.getInstance(this).getUserID()
				+ "bussid" + busid + "sumprice" + totalPay);

		item = (OrderItem) getIntent().getSerializableExtra("OrderItem");

		if (item != null) {
			// When the busid extra is missing or empty, the shop id falls back to the id of the
			// item's product business.
			if (busid == null || busid.length() <= 0) {
				busid = item.product.business.id + "";
			}
			tv_shop_name.setText(item.product.business.name);

		}

	}

	private void initList() {
		adapter = new UseCouponAdapter(couponList);
		lv_coupons.setAdapter(adapter);
		lv_coupons.setMode(PullToRefreshBase.Mode.BOTH);
	}

	private void initSelectedItem() {
		if (item != null && item.coupon != null) {
			for (int i = 0; i < couponList.size(); i++) {
				// Matches by coupon id and stops at the first match; if nothing matches, selected
				// stays -1 and no row is checked.
				if (item.coupon.id == couponList.get(i).id) {
					selected = i;
					return;
				}
			}
		}
	}

	@Override
	public void addListeners() {
	}

	class UseCouponAdapter extends BaseAdapter implements View.OnClickListener {
		List<Coupon> coupons;

		public UseCouponAdapter(List<Coupon> cou) {
			this.coupons = cou;
		}

		@Override
		public int getCount() {
			return coupons.size();
		}

		@Override
		public Object getItem(int position) {
			return coupons.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A row is inflated only when no recycled view is offered; its children are then
			// fetched through ViewHolder.get.
			if (convertView == null) {
				convertView = LayoutInflater.from(context).inflate(
						R.layout.item_use_coupon, null);
			}

			LinearLayout ll_parent = (LinearLayout) ViewHolder.get(convertView,
					R.id.ll_parent);
			RadioButton rb_coupon = (RadioButton) ViewHolder.get(convertView,
					R.id.rb_coupon);
			TextView tv_price = (TextView) ViewHolder.get(convertView,
					R.id.tv_price);
			TextView tv_condition = (TextView) ViewHolder.get(convertView,
					R.id.tv_condition);
			TextView tv_date_between = (TextView) ViewHolder.get(convertView,
					R.id.tv_date_between);

			// The row's position is stored as its tag so the shared onClick knows which coupon was
			// tapped.
			ll_parent.setTag(position);
			ll_parent.setOnClickListener(this);

			if (selected == position) {
				rb_coupon.setChecked(true);
			} else {
				rb_coupon.setChecked(false);
			}

			// The discount is cast to int for display, so a discount of 5.5 shows as 5.
			tv_price.setText(((int) coupons.get(position).discount) + "");
			tv_condition.setText("满" + coupons.get(position).condition + "使用");
			tv_date_between.setText("使用期限  " + coupons.get(position).createDate
					+ "-" + coupons.get(position).expiryDate);

			return convertView;
		}

		@Override
		public void onClick(View v) {
			int position = (Integer) v.getTag();

			selected = position;
			adapter.notifyDataSetChanged();

			Intent intent = new Intent();
			intent.putExtra("Coupon", coupons.get(position));
			// SubmitOrderActivity reads the "Coupon" extra from this result; finishing at once
			// closes the list after a single tap.
			setResult(RESULT_OK, intent);
			finish();
		}

	}

}
