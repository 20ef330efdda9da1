/*
 * Shows the order passed in the "ORDER" extra, works out the unit count and the amount due, and
 * posts the order to the server. init reads the extras, builds the adapter and prices the order,
 * then fetches the member's default address; on success that address replaces
 * order.receive_address. Tapping a coupon opens UseCouponActivity for a result, and the chosen
 * coupon is stored on the tapped item before the totals are recomputed. A broadcast receiver
 * registered in init and removed in onDestroy keeps the address in step with choices made on other
 * screens. The submit button posts comma-joined item fields, opens CheckOutActivity on success and
 * broadcasts a shopping-cart refresh.
 */
package com.bm.zhengpinmao.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.SubmitOrderAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Coupon;
import com.bm.zhengpinmao.bean.Order;
import com.bm.zhengpinmao.bean.OrderItem;
import com.bm.zhengpinmao.bean.ReceiveAddress;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.NavigationBar;

import java.io.Serializable;
import java.util.HashMap;
import com.bm.zhengpinmao.utils.constant.Urls;

/***
 * 提交订单页面
 * 
 */

public class SubmitOrderActivity extends BaseActivity implements
		View.OnClickListener, SubmitOrderAdapter.OnCouponClickedListener {
	/**
	 * Request code passed to startActivityForResult when choosing a coupon, and matched again in
	 * onActivityResult.
	 */
	public static final int CODE_COUPON = 28;
	public static final int CODE_ADDRESS = 29;

	private NavigationBar navbar;
	private ListView lv_order;

	private TextView tv_count, tv_price;
	private Button btn_submit;

	private Order order;

	private SubmitOrderAdapter adapter;

	/**
	 * Totals filled by countAcctualPay: units across all items, price before discounts, the sum of
	 * coupon discounts, and the amount due including the express charge.
	 */
	private int totalcount;
	private double totalPay;
	private double actualPay;
	private double discount;

	/**
	 * Set from the IS_FROM_CARD extra; when true, submitOrder also sends each item's own id as
	 * scIds.
	 */
	private boolean isFromCard = false;
	
	/**
	 * Index into order.orderList of the item whose coupon was tapped, kept until onActivityResult
	 * applies the returned coupon to that item.
	 */
	private int clickedItem = -1;
	private String busid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navbar = (NavigationBar) findViewById(R.id.navbar);

		lv_order = (ListView) findViewById(R.id.lv_order);

		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_price = (TextView) findViewById(R.id.tv_price);

		btn_submit = (Button) findViewById(R.id.btn_submit);
	}

	@Override
	public void init() {

		// The receiver is registered first so that address choices broadcast from other screens
		// reach this order while it is open.
		registerReceiver();

		navbar.setTitle("");

		order = (Order) getIntent().getSerializableExtra("ORDER");
		isFromCard = getIntent().getBooleanExtra("IS_FROM_CARD", false);
		busid = getIntent().getStringExtra("busid");

		adapter = new SubmitOrderAdapter(this, order);
		lv_order.setAdapter(adapter);

		// countAcctualPay walks order.orderList, so it must run after the order is read from the
		// intent; the header then shows the unit count and the amount due.
		countAcctualPay();
		tv_count.setText(totalcount + "");
		tv_price.setText("￥ " + actualPay);

		// 刷新收货地址
		getRecieveAddress();
	}

	@Override
	public void addListeners() {
		btn_submit.setOnClickListener(this);
		adapter.setOnCouponClickedListener(this);
	}

	/*******************************************
	 * 获取默认收货地址
	 ******************************************/
	private void getRecieveAddress() {
		// Loading开始
		loadingDialog.show();

		String mainUrl = Urls.DEFALT_ADDRESS;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberId", SharedPreferencesHelper.getInstance(this)
				.getUserID());

		HttpVolleyRequest<BaseData> mJsonObjectRequest = new HttpVolleyRequest<BaseData>();
		mJsonObjectRequest.HttpVolleyRequestPost(mainUrl, params,
				BaseData.class, null, getListener(), getErrListener());
	}

	// Post响应
	private Response.Listener<BaseData> getListener() {

		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {

				// loading结束
				loadingDialog.dismiss();

				// Only a status of "1" copies the server's shopAddress into the order; on any
				// other status, or on a network error, the address that came with the extra is
				// kept.
				if (response.status.equals("1")) {
					order.receive_address = response.data.shopAddress;
					adapter.setOrder(order);
				}
			}
		};
	}

	private Response.ErrorListener getErrListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {

				// loading结束
				loadingDialog.dismiss();
			}
		};

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_submit:
			// A null address blocks submission, because submitOrder reads receive_address.id for
			// receiveId.
			if (order.receive_address == null) {
				ToastMgr.display("请新建一个收货地址", 2);
			} else {
				submitOrder();
			}
			break;
		default:
			break;
		}
	}

	/**************************************************************
	 * 提交订单
	 *************************************************************/
	private void submitOrder() {
		loadingDialog.show();

		String ids = "";
		String module = "";
		String count = "";
		String couponId = "";
		String cardIds = "";

		// Builds five comma-separated lists in item order, so entry n in each list refers to the
		// same item. For example, with products 5 and 9 where only the first item has a coupon c,
		// ids becomes "5,9," and couponId becomes "c,-1,".
		for (int i = 0; i < order.orderList.size(); i++) {
			OrderItem item = order.orderList.get(i);
			ids += item.product.id + ",";
			module += item.modules.moduleId + ",";
			count += item.count + ",";
			couponId += (item.coupon == null ? -1 : item.coupon.id) + ",";
			cardIds += item.id + ",";
		}

		// Removes the trailing comma. orderList must not be empty: with no items each string is
		// empty, and substring(0, -1) throws StringIndexOutOfBoundsException.
		ids = ids.substring(0, ids.length() - 1);
		module = module.substring(0, module.length() - 1);
		count = count.substring(0, count.length() - 1);
		couponId = couponId.substring(0, couponId.length() - 1);
		cardIds = cardIds.substring(0, cardIds.length() - 1);

		String mainUrl = Urls.SUBMIT_ORDER;

		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberId", SharedPreferencesHelper.getInstance(this)
				.getUserID());
		params.put("ids", ids);
		params.put("module", module);
		params.put("count", count);
		params.put("couponId", couponId);
		params.put("receiveId", order.receive_address.id + "");

		// For card orders, cardIds holds each OrderItem's own id rather than its product id.
		if (isFromCard) {
			params.put("scIds", cardIds);
		}

		HttpVolleyRequest<BaseData> mJsonObjectRequest = new HttpVolleyRequest<BaseData>();
		System.out.println(params.toString());
		mJsonObjectRequest.HttpVolleyRequestPost(mainUrl, params,
				BaseData.class, null, getOrderListener(), getOrderErrListener());

	}

	private Response.Listener<BaseData> getOrderListener() {

		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// Loading End
				loadingDialog.dismiss();
				if (response.status.equals("1")) {

					// The checkout title is the first product's title, with "..." added when the
					// order has more than one item.
					String productName = order.orderList.get(0).product.title;
					if (order.orderList.size() > 1) {
						productName += "...";
					}
					Intent intent = new Intent(getApplicationContext(),
							CheckOutActivity.class);
					intent.putExtra("totalcount", totalcount);
					// The order list returned by the server is sent under the key "actualPay";
					// CheckOutActivity also gets the express charge, recomputed from the current
					// items.
					intent.putExtra("actualPay",
							(Serializable) response.data.orderList);
					intent.putExtra("productName", productName);
					intent.putExtra("expressFee", getExpressCharge());
					intent.putExtra("order", order);
					startActivity(intent);

					// Tells receivers of the shopping-cart action to refresh now that the order
					// has been placed.
					sendBroadcast();
				}
			}
		};
	}

	private Response.ErrorListener getOrderErrListener() {

		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				// Loading End
				loadingDialog.dismiss();
			}
		};

	}

	private void sendBroadcast() {
		sendBroadcast(new Intent("com.bm.zhengpinmao.SHOPPING_CARD_RECEIVER"));
	}

	/*************************************************
	 * 计算实际付款
	 ************************************************/
	private void countAcctualPay() {
		totalcount = 0;
		totalPay = 0;
		discount = 0;

		// Example: one item at localPrice 10 with count 2, a coupon with discount 3 and an
		// expresscharge of 1 gives totalcount 2, totalPay 20, discount 3, express 2 and actualPay
		// 19. Each coupon's discount is counted once per item, not once per unit.
		for (OrderItem i : order.orderList) {
			totalcount += i.count;
			totalPay += (i.modules.localPrice * i.count);
			if (i.coupon != null) {
				discount += i.coupon.discount;
			}
		}
		actualPay = totalPay - discount + getExpressCharge();
	}

	/**
	 * The express charge is per unit: each item's expresscharge times its count, summed over the
	 * whole order.
	 */
	private double getExpressCharge() {
		double charge = 0;
		for (OrderItem o : order.orderList) {
			charge += o.product.expresscharge * o.count;
		}
		return charge;
	}

	@Override
	public void onCouponClicked(int position) {
		clickedItem = position;
		
		Intent intent = new Intent(this, UseCouponActivity.class);
		intent.putExtra("OrderItem", order.orderList.get(position));
		intent.putExtra("busid", busid);
		// totalPay is the pre-discount subtotal from the last countAcctualPay run;
		// UseCouponActivity sends it to the server as sumPrice.
		intent.putExtra("totalPay", totalPay);
		startActivityForResult(intent, CODE_COUPON);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// If the coupon screen is cancelled, the item's coupon and the totals stay as they were.
		if(resultCode != RESULT_OK){
			return;
		}
		
		switch (requestCode) {
		case CODE_COUPON:
			Coupon coupon = (Coupon) data.getSerializableExtra("Coupon");
			if(coupon != null){
				// The target item comes from clickedItem, which onCouponClicked set before opening
				// the coupon screen.
				order.orderList.get(clickedItem).coupon = coupon;
				adapter.setOrder(order);
				
				countAcctualPay();
				tv_count.setText(totalcount + "");
				tv_price.setText("￥ " + actualPay);
			}
			break;
		}
	}

	
	private AddressReceiver receiver;
	
	@Override
	protected void onDestroy() {
		if(receiver != null){
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}
	private void registerReceiver(){
		if(receiver == null){
			receiver = new AddressReceiver();
			IntentFilter filter = new IntentFilter();
			filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
			filter.addAction("com.bm.zhengpinmao.ADDRESS_RECEIVER");
			
			this.registerReceiver(receiver, filter);
		}
	}

	class AddressReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			ReceiveAddress address = (ReceiveAddress) intent.getSerializableExtra("SELECTED_ADDRESS");
			
			if(address != null){
				// An address id of -1 clears the order's address, so the submit button shows the
				// prompt instead of submitting.
				if(address.id == -1){
					order.receive_address = null;
					adapter.setOrder(order);
				}else{
					order.receive_address = address;
					adapter.setOrder(order);
				}
			}
		}
	}
}
