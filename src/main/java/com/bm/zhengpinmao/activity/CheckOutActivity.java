/*
 * Drives the checkout screen: it reads the orders, item count and product name from the launching
 * Intent, builds the list of items to show, sums the amount to pay and joins the order numbers,
 * then posts those numbers to a refresh endpoint whose reply overwrites the prices and appends
 * extra items. Submit opens a pay dialog with three choices: two open CheckoutNextActivity with
 * differently joined order numbers, and the third posts to a confirm endpoint and opens
 * PayResultActivity. init must call initOrder before initHeaderAndFooter, so the adapter gets the
 * rebuilt list, and initHeaderAndFooter before initPayPrice, so the text goes to the footer views.
 */
package com.bm.zhengpinmao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.AppManager;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.CheckOutAdapter;
import com.bm.zhengpinmao.bean.AddedOrder;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.bean.Coupon;
import com.bm.zhengpinmao.bean.Module;
import com.bm.zhengpinmao.bean.Order;
import com.bm.zhengpinmao.bean.OrderItem;
import com.bm.zhengpinmao.bean.Product;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.NavigationBar;
import com.bm.zhengpinmao.views.PayDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 确认订单(收银台)
 */
public class CheckOutActivity extends BaseActivity implements View.OnClickListener {
	
	private NavigationBar navbar;
	private Button btn_submit,btn_refresh;
	/**
	 * The three fee views are first bound from the activity layout in findViews, then rebound to
	 * the footer's views in initHeaderAndFooter; all later text goes to the footer.
	 */
	private TextView tv_express_fee,tv_down_fee,tv_total_fee,tv_count,tv_price;
	private ListView lv_orders;	
	private int totalcount;
	private Order order;
	private List<Order> orders;
	private double expressFee,sumPrice,payPrice,discount;
	private PayDialog dialog;
	private CheckOutAdapter adapter;
	/**
	 * They start as "" so the += joins in initPayPrice work: orders A and B give orderNos "A|B"
	 * and orderNo "A,B".
	 */
	private String orderNos = "",orderNo = "",from = "";
	private String productName;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout);
		findViews();
		init();
		addListeners();
	}
	
	@Override
	public void findViews() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		tv_express_fee = (TextView) findViewById(R.id.tv_express_fee);
		tv_down_fee = (TextView) findViewById(R.id.tv_down_fee);
		tv_total_fee = (TextView) findViewById(R.id.tv_total_fee);
		tv_count = (TextView) findViewById(R.id.tv_count);
		tv_price = (TextView) findViewById(R.id.tv_price);
		btn_submit = (Button) findViewById(R.id.btn_submit);
		btn_refresh = (Button) findViewById(R.id.btn_refresh);
		lv_orders = (ListView) findViewById(R.id.lv_orders);
	}

	@Override
	public void init() {
		navbar.setTitle("收银台");
		navbar.setBackListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				showGiveUpDialog();
			}
		});
		// A non-empty from makes initOrder rebuild the items, and a null from picks the order-list
		// branch in showGiveUpDialog.
		from = getIntent().getStringExtra("from");
		totalcount = getIntent().getIntExtra("totalcount", 0);
		expressFee = getIntent().getDoubleExtra("expressFee", 0);
		// actualPay supplies the orders whose payPrice and orderNumber feed initPayPrice; order
		// supplies the items shown in the list.
		orders = (List<Order>) getIntent().getSerializableExtra("actualPay");
		order = (Order) getIntent().getSerializableExtra("order");
		productName = getIntent().getStringExtra("productName");
		initOrder();
		initHeaderAndFooter();
		initPayPrice();
		tv_count.setText(totalcount + "");
		tv_price.setText("￥ " + payPrice);
		// Mode 0 uses getListener, which updates prices and items but does not open the pay
		// dialog.
		refreshPrice(0);
	}
	@SuppressLint("InflateParams")
	private void initHeaderAndFooter() {
		View header = LayoutInflater.from(getApplicationContext()).inflate(R.layout.checkout_header, null);
		View footer = LayoutInflater.from(getApplicationContext()).inflate(R.layout.checkout_footer, null);
		lv_orders.addHeaderView(header);
		lv_orders.addFooterView(footer);
		tv_express_fee = (TextView) footer.findViewById(R.id.tv_express_fee);
		tv_down_fee = (TextView) footer.findViewById(R.id.tv_down_fee);
		tv_total_fee = (TextView) footer.findViewById(R.id.tv_total_fee);
		// Built after initOrder, so when from is set the adapter shows the rebuilt items; the
		// refresh listeners add to order.orderList and then call notifyDataSetChanged.
		adapter = new CheckOutAdapter(this, order.orderList);
		lv_orders.setAdapter(adapter);
	}
	/**
	 * Count of base items, set at the end of initOrder; resetOrder removes every entry at or past
	 * this index.
	 */
	int orderItemCount = 0;
	/**
	 * When from is set, each item's flat fields are copied into new Product, Module and
	 * BusinessMan objects. Items whose productId is 0 or less are skipped, and a non-numeric
	 * productId or productPrice throws. The local list shadows the orders field, which stays
	 * unchanged.
	 */
	private void initOrder() {
		if(from != null && from.length() > 0){
			System.out.println(from);
			List<OrderItem> orders = new ArrayList<OrderItem>();
			Order o = new Order();
			for(int i = 0;i < order.orderList.size();i ++){
				OrderItem oi = order.orderList.get(i);
				if(Integer.valueOf(oi.productId) > 0){
					OrderItem item = new OrderItem();
					Product p = new Product();
					p.img1 = oi.img;
					p.title = oi.productTitle;
					Module module = new Module();
					module.localPrice = Double.valueOf(oi.productPrice);
					item.modules = module;
					BusinessMan bm = new BusinessMan();
					bm.name = order.bussName;
					bm.telephone = order.bussPhone;
					System.out.println(order.bussName);
					// Only the first kept item gets the coupon, so getDiscount counts freePrice
					// once: with freePrice 5 and three items the discount is 5, not 15.
					if(order.freePrice > 0 && orders.isEmpty()){
						Coupon coupon = new Coupon();
						coupon.discount = order.freePrice;
						item.coupon = coupon;
					}
					
					p.business = bm;
					item.product = p;
					item.count = oi.count;
					orders.add(item);
				}
			}
			o.orderList = orders;
			// The new Order carries only orderList; bussName, bussPhone and freePrice are not
			// copied onto it.
			order = o;
		}
		orderItemCount = order.orderList.size();
	}
	/**
	 * The loop adds up payPrice, for example 10.5 + 20 = 30.5, and joins the order numbers;
	 * substring then drops the trailing separator. An empty list leaves the strings empty, and
	 * substring(0, -1) then throws.
	 */
	private void initPayPrice() {
		for(Order order : orders){
			payPrice += order.payPrice;
			orderNos += order.orderNumber + "|";
			orderNo += order.orderNumber + ",";
		}
		orderNos = orderNos.substring(0, orderNos.length()-1);
		orderNo = orderNo.substring(0, orderNo.length()-1);
		tv_express_fee.setText("物流费另议");
		tv_down_fee.setText("优惠券: " + getDiscount());
		// sumPrice is still 0 here; only a refresh reply sets it.
		tv_total_fee.setText("商品总金额: " + sumPrice);
	}
	/**
	 * Counts every item, including those added by a refresh, so the total can exceed the count
	 * passed in the Intent.
	 */
	private void refreshTotalCount() {
		totalcount = 0;
		for(OrderItem item : order.orderList){
			totalcount += item.count;
		}
		System.out.println("payPrice" + payPrice);
		tv_count.setText(totalcount + "");
	}
	/**
	 * Adds up the discount of every item that carries a coupon. Refresh items never get one.
	 */
	private double getDiscount() {
		double discount = 0;
		for(OrderItem item : order.orderList){
			if(item.coupon != null){
				discount += item.coupon.discount;
			}
		}
		return discount;
	}
	@Override
	public void addListeners() {
		btn_submit.setOnClickListener(this);
		btn_refresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_submit:
			// The dialog is created once and reused on later clicks; refreshPrice builds the same
			// listener when it is still null.
			if(dialog == null){
				dialog = new PayDialog(mActivity);
				dialog.setPositivtListener(new PayDialog.OnPayMethodSelectedListener() {
					
					@Override
					public void onPayMethodSelected(int method) {
						// 1 calls toZhiFuBao, 2 calls toYinLian and 3 calls huoDao; any other
						// value does nothing.
						switch(method){
						case 1:
							toZhiFuBao();
							break;
						case 2:
							toYinLian();
							break;
						case 3:
							huoDao();
							break;
						}
					}

					@Override
					public void onPayCanceled() {
						
					}
				});
			}
			dialog.show();
			break;
		case R.id.btn_refresh:
			refreshPrice(0);
			break;
		}
	}
	
	private void resetOrder() {
		int size = order.orderList.size();
		System.out.println(size + "----------" + orderItemCount);
		if(size > 0 && size > orderItemCount){
			// Removes from the end toward orderItemCount so the indices still to be removed stay
			// valid: with size 5 and orderItemCount 3 it removes index 4, then 3. This stops
			// repeated refreshes from duplicating the extra items.
			for(int i = size - 1;i >= orderItemCount;i --){
				order.orderList.remove(i);
			}
		}
	}

	private void refreshPrice(int i) {
		loadingDialog.show();
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("orderNumbers", orderNo);
		System.out.println(params.toString());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		// Mode 0 uses the shared listener; any other value uses the inline listener below, which
		// also opens the pay dialog after updating.
		if(i == 0){
			request.HttpVolleyRequestPost(Urls.REFRESH, params, BaseData.class, null, getListener(), getErrListener());
		}else{
			request.HttpVolleyRequestPost(Urls.REFRESH, params, BaseData.class, null, new Response.Listener<BaseData>() {

				@Override
				public void onResponse(BaseData data) {
					loadingDialog.dismiss();
					if(data.status.equals("1")){
						payPrice = data.data.sumPayPrice;
						sumPrice = data.data.sumSumPrice;
						expressFee = data.data.sumFreePrice;
						tv_price.setText("￥ " + payPrice);
						tv_total_fee.setText("商品总金额: " + sumPrice);
						tv_express_fee.setText("物流费另议");
						// This path resets and appends only when the list is non-empty;
						// getListener also resets when the list is empty.
						if(data.data.addItemList != null && data.data.addItemList.size() > 0){
							resetOrder();
							for(int i = 0;i < data.data.addItemList.size();i ++){
								BusinessMan bm = new BusinessMan();
								// Id -1 and this name put the appended items under their own
								// seller entry.
								bm.id = -1;
								bm.name = "附加商品";
								// Each element is cast to AddedOrder; each of its detail rows
								// becomes one appended item.
								AddedOrder ad = (AddedOrder) data.data.addItemList.get(i);
								for(int j = 0;j < ad.orderList.size();j ++){
									OrderItem item = new OrderItem();
									AddedOrder.AddedOrderDetail detail = ad.orderList.get(j);
									Product p = new Product();
									p.title = detail.productTitle;
									Module module = new Module();
									module.localPrice = detail.productPrice;
									item.modules = module;
									p.business = bm;
									item.product = p;
									item.count = detail.count;
									order.orderList.add(item);
								}
							}							
							adapter.notifyDataSetChanged();
							refreshTotalCount();
						}
						if(dialog == null){
							dialog = new PayDialog(mActivity);
							dialog.setPositivtListener(new PayDialog.OnPayMethodSelectedListener() {
								
								@Override
								public void onPayMethodSelected(int method) {
									switch(method){
									case 1:
										toZhiFuBao();
										break;
									case 2:
										toYinLian();
										break;
									case 3:
										huoDao();
										break;
									}
								}

								@Override
								public void onPayCanceled() {
									
								}
							});
						}
						dialog.show();
					}
				}
			}, getErrListener());
		}
	}

	private Response.Listener<BaseData> getListener() {
        return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData data) {
				loadingDialog.dismiss();
				// Only status "1" updates anything; any other status just closes the loading
				// dialog.
				if(data.status.equals("1")){
					payPrice = data.data.sumPayPrice;
					sumPrice = data.data.sumSumPrice;
					expressFee = data.data.sumFreePrice;
					tv_price.setText("￥ " + payPrice);
					tv_total_fee.setText("商品总金额: " + sumPrice);
					tv_express_fee.setText("物流费另议");
					// A non-null list always triggers resetOrder, so even an empty list removes
					// items added by an earlier refresh.
					if(data.data.addItemList != null){
						resetOrder();
						for(int i = 0;i < data.data.addItemList.size();i ++){
							BusinessMan bm = new BusinessMan();
							bm.id = -1;
							bm.name = "附加商品";
							AddedOrder ad = (AddedOrder) data.data.addItemList.get(i);
							for(int j = 0;j < ad.orderList.size();j ++){
								OrderItem item = new OrderItem();
								AddedOrder.AddedOrderDetail detail = ad.orderList.get(j);
								Product p = new Product();
								p.title = detail.productTitle;
								Module module = new Module();
								module.localPrice = detail.productPrice;
								item.modules = module;
								p.business = bm;
								item.product = p;
								item.count = detail.count;
								order.orderList.add(item);
							}
						}
						
						adapter.notifyDataSetChanged();
						refreshTotalCount();
					}
				}
			}
		};
    }
	/**
	 * On a network error only the loading dialog closes; prices and items keep their previous
	 * values.
	 */
	private Response.ErrorListener getErrListener() {
        return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadingDialog.dismiss();
			}
        	
        };
	}
	
	private void toZhiFuBao() {
		Intent intent = getPayIntent(false);
		intent.putExtra("PAY_TYPE", 1);
		startActivity(intent);
	}

	private void toYinLian() {
		Intent intent = getPayIntent(true);
		intent.putExtra("PAY_TYPE", 2);
		startActivity(intent);
	}

	/**
	 * Both pay paths send payPrice as actualPay. Without isYinLian the order numbers are
	 * "|"-joined, and with it they are rebuilt ","-joined from orders: A and B give "A|B" or
	 * "A,B".
	 */
	private Intent getPayIntent(boolean isYinLian) {
		Intent intent = new Intent(this, CheckoutNextActivity.class);
		intent.putExtra("actualPay", payPrice);// 实际支付
		intent.putExtra("productName",productName);
		// The local copy shadows the field, so the rebuild below never changes this.orderNos.
		String orderNos = this.orderNos;
		if(isYinLian){
			orderNos = "";
			for(Order order : orders){
				orderNos += order.orderNumber + ",";
			}
			orderNos = orderNos.substring(0, orderNos.length()-1);
		}
		intent.putExtra("orderNos", orderNos);
		return intent;
	}
	
	@Override
	public void onBackPressed() {
		showGiveUpDialog();
	}

	/**
	 * The dialog closes only through the positive button. With a null from, AppManager's
	 * finishActivity is called twice and MyOrderActivity is opened with UserCheack 2; otherwise
	 * only this activity finishes.
	 */
	private void showGiveUpDialog() {
		final CommonDialog dialog = new CommonDialog(this, "提示", "是否要放弃支付?", 2);
		dialog.show();
		dialog.setPositiveListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				if(from == null){
					for(int i = 0;i < 2;i ++){
						AppManager.getAppManager().finishActivity();
					}
					Intent intent = new Intent(CheckOutActivity.this,MyOrderActivity.class);
					intent.putExtra("UserCheack", 2);
					startActivity(intent);
				}else{
					finish();
				}
			}
		});
	}
	
	/**
	 * Sends the same ","-joined orderNo as the refresh, but to the confirm endpoint.
	 */
	private void huoDao() {
		loadingDialog.show();
		HashMap<String,String> params = new HashMap<String, String>();
		params.put("orderNumbers", orderNo);
		System.out.println(params.toString());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.COMFIRM, params, BaseData.class, null, getHuoDaoListener(), getErrListener());
	}

	private Response.Listener<BaseData> getHuoDaoListener() {
        return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData data) {
				loadingDialog.dismiss();
				// Status "1" opens the result screen with PAY_RESULT 3; any other status shows a
				// toast and leaves the user on this screen.
				if(data.status.equals("1")){
					Intent intent = new Intent(getApplicationContext(),PayResultActivity.class);
					intent.putExtra("PAY_RESULT", 3);
					startActivity(intent);
				}else{
					ToastMgr.display("数据异常, 请稍后再试", 2);
				}
			}
		};
    }

}
