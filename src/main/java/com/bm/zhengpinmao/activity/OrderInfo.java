/*
 * Shows one order passed in as a serialized Order under the "Order" extra: its status, item list,
 * receiver and amounts, plus an action button whose role depends on payStatus. onCreate binds
 * views and shows a loading dialog. It then maps payStatus to a label and button state before init
 * fills the fields and the inner adapter lists the order's items. Status 1 sends the order on to
 * CheckOutActivity, and status 5 posts a receipt confirmation. Completed or failed orders get
 * delete buttons in the navigation bar, which post a deletion and return to MyOrderActivity with
 * the saved list position.
 */
package com.bm.zhengpinmao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Order;
import com.bm.zhengpinmao.bean.OrderItem;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.CustomNetworkImageView;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.views.NavigationBar;

import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

public class OrderInfo extends BaseActivity implements View.OnClickListener {
	private NavigationBar nvbar;
	ScrollView scrollView;
	ListView listView;
	private OrderinfoAdapter adapter;
	TextView issuccess, order_number, order_time, order_psname,
			order_tlnumber, order_adress, express_money, coupon, pay_money;
	Button btn_pay;
	String order_id;
	Order bean;
	/**
	 * List position handed back to MyOrderActivity as "UserCheack" after a delete; it defaults to
	 * 8 when the extra is absent.
	 */
	int cur_positon;
	LoadingDialog dialog;
	CommonDialog commonDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_waittopay);
		findViews();
		// The loading dialog is dismissed in every branch below, since the order comes from the
		// intent and no request is made here.
		showloading();
		// Posted to the view's queue so the scroll to the top runs after layout rather than
		// immediately.
		ScrollToTop();
		// The intent must carry a non-null Order, because every line after this reads its fields.
		bean = (Order) getIntent().getSerializableExtra("Order");
		cur_positon = getIntent().getIntExtra("cur_positon", 8);
		// Status 1 means awaiting payment and shows the pay button. Status 2 or 3 means completed,
		// and 5 is cash on delivery with the button relabelled to confirm receipt. Statuses 6 and
		// 7 are delivery success and failure, 8 and 9 are shipped without or with a review, and
		// anything else is failed. Only 2, 3 and the fallback add the delete buttons.
		if (bean.payStatus == 1) {
			issuccess.setText("待支付");
			btn_pay.setVisibility(View.VISIBLE);
			dialog.dismiss();
		} else if (bean.payStatus == 2 || bean.payStatus == 3) {
			issuccess.setText("交易完成");
			btn_pay.setVisibility(View.GONE);
			dialog.dismiss();
			delete();
		} else if (bean.payStatus == 5) {
			issuccess.setText("货到付款");
			btn_pay.setVisibility(View.VISIBLE);
			btn_pay.setText("确认收货");
			dialog.dismiss();
		} else if (bean.payStatus == 6) {
			issuccess.setText("货到付款-交易成功");
			btn_pay.setVisibility(View.GONE);
			dialog.dismiss();
		} else if (bean.payStatus == 7) {
			issuccess.setText("货到付款-交易失败");
			btn_pay.setVisibility(View.GONE);
			dialog.dismiss();
		} else if (bean.payStatus == 8) {
			issuccess.setText("已发货-未评价");
			btn_pay.setVisibility(View.GONE);
			dialog.dismiss();
		} else if (bean.payStatus == 9) {
			issuccess.setText("已发货-已评价");
			btn_pay.setVisibility(View.GONE);
			dialog.dismiss();
		} else {
			issuccess.setText("交易失败");
			btn_pay.setVisibility(View.GONE);
			dialog.dismiss();
			delete();
		}
		init();
		addListeners();
	}

	private void showloading() {
		dialog = new LoadingDialog(OrderInfo.this);
		dialog.show();
	}

	@Override
	public void findViews() {
		nvbar = (NavigationBar) findViewById(R.id.navbar);
		scrollView = (ScrollView) findViewById(R.id.sc);
		listView = (ListView) findViewById(R.id.order_list);
		issuccess = (TextView) findViewById(R.id.issuccess);
		btn_pay = (Button) findViewById(R.id.btn_pay);
		order_number = (TextView) findViewById(R.id.order_number);
		order_time = (TextView) findViewById(R.id.order_time);
		order_psname = (TextView) findViewById(R.id.order_psname);
		order_tlnumber = (TextView) findViewById(R.id.order_tlnumber);
		order_adress = (TextView) findViewById(R.id.order_adress);
		express_money = (TextView) findViewById(R.id.express_money);
		coupon = (TextView) findViewById(R.id.coupon);
		pay_money = (TextView) findViewById(R.id.pay_money);
	}

	@Override
	public void init() {
		nvbar.setTitle(R.string.myorder_title);
		// The adapter reads bean.orderList, so the order's item list must be non-null.
		adapter = new OrderinfoAdapter(bean, OrderInfo.this);
		listView.setAdapter(adapter);
		order_number.setText(bean.orderNumber+"");
			// Keeps only the text before the first dot of createDate, e.g. "10:20:30.0" becomes
			// "10:20:30"; with no dot the whole string is kept.
			String result = bean.createDate.split("[.]")[0];
		order_time.setText(result+"");
		// shopAddress must be non-null; the address line joins area and street, then six spaces
		// and the postal code.
		order_psname.setText(bean.shopAddress.receiveName);
		order_tlnumber.setText(bean.shopAddress.receivePhone);
		order_adress.setText(bean.shopAddress.areaName
				+ bean.shopAddress.receiveAddress + "      "
				+ bean.shopAddress.postalCode);
		coupon.setText(bean.freePrice+"");
		pay_money.setText(bean.payPrice+"");
	}

	// 滚动到顶端
	private void ScrollToTop() {
		scrollView.post(new Runnable() {
			@Override
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_UP);
			}
		});
	}

	/**
	 * Lists each OrderItem of the order; rows reuse convertView and look up their children through
	 * ViewHolder.get.
	 */
	class OrderinfoAdapter extends BaseAdapter {
		List<OrderItem> Items;
		private Context context;
		Order list;

		public OrderinfoAdapter(Order Orderlist, Context context) {
			this.list = Orderlist;
			this.context = context;
			// Items is the order's own orderList, so getCount and getItem follow that list
			// directly.
			Items = list.orderList;
		}

		@Override
		public int getCount() {
			return Items.size();
		}

		@Override
		public Object getItem(int position) {
			return Items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.order_list_item, null);
			}
			ImageView shop_headimage = ViewHolder.get(convertView,
					R.id.shop_headimage);
			LinearLayout layout = ViewHolder.get(convertView, R.id.money_lin);
			TextView shop_name = ViewHolder.get(convertView, R.id.shop_name);
			CustomNetworkImageView shop_image = ViewHolder.get(convertView,
					R.id.shop_image);
			TextView product_name = ViewHolder.get(convertView,
					R.id.product_name);
			TextView product_money = ViewHolder.get(convertView,
					R.id.product_money);
			TextView product_size = ViewHolder.get(convertView,
					R.id.product_size);
			TextView model = ViewHolder.get(convertView,
					R.id.model);
			// The per-row money section is always hidden on this screen.
			layout.setVisibility(View.GONE);
			// Row data comes from the activity's bean, which is the same Order the adapter was
			// built with.
			if (bean != null) {
				shop_headimage.setBackgroundResource(R.drawable.shop_image);
				// Every row shows the same bussName taken from the order rather than from the
				// item.
				shop_name.setText(bean.bussName);
				shop_image.setImageUrl(bean.orderList.get(position).img,
						App.getInstance().mImageLoader);
				product_name.setText(bean.orderList.get(position).productTitle);
				product_money
						.setText(bean.orderList.get(position).productPrice + "");
				product_size.setText(bean.orderList.get(position).count + "");
				// A null or empty module shows the placeholder text instead of a specification.
				if(bean.orderList.get(position).module != null && bean.orderList.get(position).module.length()>0){
					model.setText(bean.orderList.get(position).module + "");
				}else{
					model.setText("暂无规格");
				}
			}
			return convertView;
		}

	}

	@Override
	public void addListeners() {
		btn_pay.setOnClickListener(this);
	}

	/**
	 * Adds delete buttons to the navigation bar; in this class it is only called from onCreate for
	 * completed or failed orders.
	 */
	public void delete() {

		nvbar.showCartButtons(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The deletion POST is sent only after this dialog's positive button is pressed.
				commonDialog = new CommonDialog(OrderInfo.this, "", "是否删除订单", 2);
				commonDialog.show();
				commonDialog.setPositiveListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						String url = Urls.DeleteOrder_URL;
						HashMap<String, String> params = new HashMap<String, String>();
						// The order is identified by its orderNumber sent as a form parameter.
						params.put("orderNumber", bean.orderNumber + "");
						HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
								OrderInfo.this, false);
						request.HttpVolleyRequestPost(url, params,
								BaseData.class, null, success(), error());
					}

					private Response.ErrorListener error() {

						return new Response.ErrorListener() {

							@Override
							public void onErrorResponse(VolleyError arg0) {
								// On failure the dialog closes with no message and the order
								// remains.
								commonDialog.dismiss();

							}
						};

					}

					private Response.Listener<BaseData> success() {
						return new Response.Listener<BaseData>() {

							@Override
							public void onResponse(BaseData response) {
								String status = response.status;
								// On status "1", MyOrderActivity is opened with the saved list
								// position and this screen finishes; other statuses leave the
								// confirmation dialog open.
								if (status.equals("1")) {
									Intent intent = new Intent();
									intent.putExtra("UserCheack", cur_positon);
									intent.setClass(OrderInfo.this,
											MyOrderActivity.class);
									startActivity(intent);
									showToast("订单已删除~");
									commonDialog.dismiss();
									finish();
								}
							}
						};

					}
				});

			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_pay:
			// Only statuses 5 and 1 act here; every other status hid the button in onCreate, so
			// its clicks never arrive.
			if (bean.payStatus == 5) {
				String url = Urls.HUODAO;
				HashMap<String, String> params = new HashMap<String, String>();
				// Receipt confirmation sends the number under "orderNumbers", while deletion uses
				// "orderNumber".
				params.put("orderNumbers", bean.orderNumber+"");
				loadingDialog.show();
				HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
						OrderInfo.this, false);
				request.HttpVolleyRequestPost(url, params, BaseData.class,
						null, new Response.Listener<BaseData>() {
							@Override
							public void onResponse(BaseData response) {
								loadingDialog.dismiss();
								// Only status "1" shows the toast and closes the screen; otherwise
								// only the loading dialog goes away.
								if (response.status.equals("1")) {
									showToast("已确认");
									finish();
								}
							}
						}, new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError Error) {
								loadingDialog.dismiss();
							}
						});
			}else if(bean.payStatus == 1){
				System.out.println("ssss Onclick");
				Intent intent = new Intent();
				intent.putExtra("totalcount", bean.count);
				// actualPay is forwarded unchanged from this activity's own launching intent, and
				// "from" tags the source as "order".
				intent.putExtra("actualPay", getIntent().getSerializableExtra("actualPay"));
				intent.putExtra("ordernumber", bean.orderNumber);
				intent.putExtra("expressFee", bean.expressFee);
				intent.putExtra("order", bean);
				intent.putExtra("from", "order");
				// The product name is the first item's title, with "..." appended when there are
				// several items. For example, two items give the first title followed by "...".
				// orderList needs at least one item.
				if(bean.orderList.size() == 1){
					intent.putExtra("productName", bean.orderList.get(0).productTitle);	
				}else{
					intent.putExtra("productName", bean.orderList.get(0).productTitle+"...");
				}
				intent.setClass(this, CheckOutActivity.class);
				startActivity(intent);
				// This screen closes, so backing out of checkout does not return here.
				finish();
			}
			break;
		default:
			break;
		}
	}
}
