/*
 * Binds a list of orders to order_list_item rows. Each row's status label and visible action
 * buttons come from the order's payStatus. All row buttons share one onClick, which finds the row
 * through the index stored in each view's tag. Navigation clicks start ShopsDetailActivity,
 * OrderInfo, ProductEvaluationActivity or CheckOutActivity with the order in the extras. Delete,
 * cancel and receipt clicks open a CommonDialog whose confirm button passes the list and index to
 * a callback registered through deleteorder, removeorder or shouhuo. A row shows only the first
 * item in the order's orderList, plus the order's totals.
 */
package com.bm.zhengpinmao.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.CheckOutActivity;
import com.bm.zhengpinmao.activity.OrderInfo;
import com.bm.zhengpinmao.activity.ProductEvaluationActivity;
import com.bm.zhengpinmao.activity.ShopsDetailActivity;
import com.bm.zhengpinmao.bean.Order;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.ViewHolder;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.CustomNetworkImageView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyOrderAdapter extends BaseAdapter implements View.OnClickListener {

	/**
	 * Holds the order of the row getView is binding right now; each call to getView overwrites it.
	 */
	Order orderbean;
	private List<Order> list;
	private Activity context;
	/**
	 * Row index of the most recent click, read from the clicked view's tag; the dialog confirm
	 * listeners read this field when they are pressed, not when the dialog was opened.
	 */
	int position;
	String type;
	String pageNo;
	SureSouHuo souHuo;
	/**
	 * Passed unchanged into the OrderInfo and ProductEvaluationActivity bundles under the key
	 * cur_positon.
	 */
	int cur_positon;
	Page commentPage;
	/**
	 * User ID read once in the constructor and sent with the shop and evaluation navigation.
	 */
	String memberId;
	/**
	 * Each delete, cancel or receipt click replaces this with a new dialog; the confirm listeners
	 * dismiss whichever dialog the field holds at that moment.
	 */
	private CommonDialog commonDialog;

	/**
	 * Receives the list and row index when the user confirms receipt in the dialog opened from the
	 * listitem_cod button.
	 */
	public interface SureSouHuo {
		public void sure(List<Order> list, int position);
	}

	/**
	 * Receives the list, the row index and a flag that onClick sets to 1 when the order's
	 * payStatus is 5 and to 0 for any other status.
	 */
	public interface CancleOrder {
		public void cancle(List<Order> list, int position, int remore);
	}

	CancleOrder cancleOrder;

	/**
	 * Registers the cancel callback; without one, the cancel dialog's confirm button does nothing
	 * and the dialog stays open.
	 */
	public void removeorder(CancleOrder cancleOrder) {
		this.cancleOrder = cancleOrder;
	}

	/**
	 * Receives the list and row index after the delete dialog is confirmed.
	 */
	public interface DeleteOrder {
		public void delete(List<Order> list, int position);
	}

	DeleteOrder deleteOrder;

	/**
	 * Registers the receipt callback used by the listitem_cod dialog; with none registered,
	 * confirming does nothing.
	 */
	public void shouhuo(SureSouHuo souHuo) {
		this.souHuo = souHuo;
	}

	/**
	 * The int page number is stored as text, so 2 becomes "2", and the user ID is fetched here
	 * rather than on each click.
	 */
	public MyOrderAdapter(List<Order> orderlist, Activity context, int pageNo, String type,int cur_positon,Page commentPage) {
		super();
		this.list = orderlist;
		this.context = context;
		this.type = type;
		this.pageNo = pageNo + "";
      this.cur_positon=cur_positon;
      this.commentPage=commentPage;
     memberId=SharedPreferencesHelper.getInstance(context).getUserID();
	}

	public void deleteorder(DeleteOrder deleteOrder) {
		this.deleteOrder = deleteOrder;
	}

	/**
	 * Keeps the passed list reference instead of copying it, then asks the list view to redraw
	 * every row.
	 */
	public void refreshData(List<Order> list) {
		this.list = list;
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
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		System.out.println(position + "  " + "getView中的position");
		// Rows are recycled, and a view is inflated only when none is offered, so every visibility
		// and text below must be set again for each position.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(
					R.layout.order_list_item, null);
		}
		orderbean = list.get(position);
		ImageView shop_headimage = ViewHolder.get(convertView,
				R.id.shop_headimage);
		TextView shop_name = ViewHolder.get(convertView, R.id.shop_name);
		CustomNetworkImageView shop_image = ViewHolder.get(convertView,
				R.id.shop_image);
		TextView product_name = ViewHolder.get(convertView, R.id.product_name);
		TextView product_money = ViewHolder
				.get(convertView, R.id.product_money);

		TextView product_size = ViewHolder.get(convertView, R.id.product_size);
		TextView product_model = ViewHolder.get(convertView,
				R.id.model);
		TextView listitem_ispay = ViewHolder.get(convertView,
				R.id.listitem_ispay);
		RelativeLayout rl_tobussinessman = ViewHolder.get(convertView,
				R.id.rl_tobusinessman);
		RelativeLayout rl_waitopay = ViewHolder.get(convertView,
				R.id.rl_towaitpay);
		LinearLayout listitem_lin = ViewHolder.get(convertView,
				R.id.listitem_line);
		Button listitem_seemore = ViewHolder.get(convertView,
				R.id.listitem_seemore);
		Button listitem_delete = ViewHolder.get(convertView,
				R.id.listitem_delete);
		Button listitem_evaluate = ViewHolder.get(convertView,
				R.id.listitem_evaluate);
		TextView hasevaluate = ViewHolder.get(convertView,
				R.id.hasevaluate);
		
		Button listitem_removeorder = ViewHolder.get(convertView,
				R.id.listitem_removeorder);
		Button listitem_pay = ViewHolder.get(convertView,
				R.id.listitem_pay);
		TextView listitem_size = ViewHolder.get(convertView,
				R.id.listitem_size);
		TextView listitem_money = ViewHolder.get(convertView,
				R.id.listitem_money);
		Button listitem_cod = ViewHolder.get(convertView, R.id.listitem_cod);

		// Each clickable view carries its row index as a tag because this one adapter listens for
		// all rows and recycled views; onClick reads the tag back.
		listitem_removeorder.setTag(position);
		listitem_seemore.setTag(position);
		rl_waitopay.setTag(position);
		listitem_delete.setTag(position);
		listitem_pay.setTag(position);
		rl_tobussinessman.setTag(position);
		listitem_evaluate.setTag(position);
		listitem_cod.setTag(position);

		// 商家，订单栏目点击跳转
		rl_tobussinessman.setOnClickListener(this);
		listitem_delete.setOnClickListener(this);
		listitem_seemore.setOnClickListener(this);
		listitem_removeorder.setOnClickListener(this);
		listitem_pay.setOnClickListener(this);
		listitem_cod.setOnClickListener(this);
		listitem_evaluate.setOnClickListener(this);
		rl_waitopay.setOnClickListener(this);
		// Hidden before the switch so that a recycled row which showed the button does not keep
		// it; each status case shows it again only when the order holds more than one item, e.g.
		// three items.
		listitem_seemore.setVisibility(View.GONE);
		try {

			// payStatus chooses the label and buttons. Status 1 shows cancel and pay, and 5 shows
			// cancel and the receipt button. Statuses 2, 6 and 8 show delete and evaluate, 3 and 9
			// show delete and the evaluated marker, and 4 and 7 show delete only. The default case
			// changes no visibility.
			switch (orderbean.payStatus) {
			case 1:// 订单展示的时候 和支付信息信息的时候 1为待支付的状态
			
				if (orderbean.orderList.size() > 1) {
					listitem_seemore.setVisibility(View.VISIBLE);
				}
				System.out.println("size++"+orderbean.orderList.size());
				listitem_lin.setVisibility(View.VISIBLE);
				listitem_ispay.setText("待支付");
				listitem_removeorder.setVisibility(View.VISIBLE);
				listitem_pay.setVisibility(View.VISIBLE);
				listitem_delete.setVisibility(View.GONE);
				hasevaluate.setVisibility(View.GONE);
				listitem_evaluate.setVisibility(View.GONE);
				listitem_cod.setVisibility(View.GONE);
				break;
			case 2:
				if (orderbean.orderList.size() > 1) {
					listitem_seemore.setVisibility(View.VISIBLE);
				}

				listitem_pay.setVisibility(View.GONE);
				listitem_lin.setVisibility(View.VISIBLE);
				listitem_ispay.setText("交易完成");
				listitem_delete.setVisibility(View.VISIBLE);
				listitem_evaluate.setVisibility(View.VISIBLE);
				listitem_removeorder.setVisibility(View.GONE);
				hasevaluate.setVisibility(View.GONE);
				listitem_cod.setVisibility(View.GONE);

				break;
			case 3:
				if (orderbean.orderList.size() > 1) {
					listitem_seemore.setVisibility(View.VISIBLE);
				}

				listitem_pay.setVisibility(View.GONE);
				listitem_lin.setVisibility(View.VISIBLE);
				listitem_ispay.setText("交易完成");
				listitem_delete.setVisibility(View.VISIBLE);
				listitem_evaluate.setVisibility(View.GONE);
				listitem_removeorder.setVisibility(View.GONE);
				hasevaluate.setVisibility(View.VISIBLE);
				listitem_cod.setVisibility(View.GONE);

				break;
			case 4:// 交易失败
				if (orderbean.orderList.size() > 1) {
					listitem_seemore.setVisibility(View.VISIBLE);
				}

				listitem_pay.setVisibility(View.GONE);
				listitem_lin.setVisibility(View.VISIBLE);
				listitem_ispay.setText("交易失败");
				listitem_cod.setVisibility(View.GONE);
				listitem_delete.setVisibility(View.VISIBLE);
				listitem_evaluate.setVisibility(View.GONE);
				listitem_removeorder.setVisibility(View.GONE);
				hasevaluate.setVisibility(View.GONE);
				listitem_cod.setVisibility(View.GONE);

				break;
			case 5:
				if (orderbean.orderList.size() > 1) {
					listitem_seemore.setVisibility(View.VISIBLE);
				}
				listitem_ispay.setText("货到付款");

				listitem_lin.setVisibility(View.VISIBLE);
				listitem_cod.setVisibility(View.VISIBLE);
				listitem_removeorder.setVisibility(View.VISIBLE);
				listitem_pay.setVisibility(View.GONE);
				listitem_delete.setVisibility(View.GONE);
				hasevaluate.setVisibility(View.GONE);
				listitem_evaluate.setVisibility(View.GONE);

				break;
			case 6:
				if (orderbean.orderList.size() > 1) {
					listitem_seemore.setVisibility(View.VISIBLE);
				}

				
				listitem_pay.setVisibility(View.GONE);
				listitem_lin.setVisibility(View.VISIBLE);
				listitem_ispay.setText("交易完成");
				listitem_delete.setVisibility(View.VISIBLE);
				listitem_evaluate.setVisibility(View.VISIBLE);
				listitem_removeorder.setVisibility(View.GONE);
				hasevaluate.setVisibility(View.GONE);
				listitem_cod.setVisibility(View.GONE);
				break;
			case 7:
				if (orderbean.orderList.size() > 1) {
					listitem_seemore.setVisibility(View.VISIBLE);
				}

				listitem_pay.setVisibility(View.GONE);
				listitem_lin.setVisibility(View.VISIBLE);
				listitem_ispay.setText("交易失败");
				listitem_cod.setVisibility(View.GONE);
				listitem_delete.setVisibility(View.VISIBLE);
				listitem_evaluate.setVisibility(View.GONE);
				listitem_removeorder.setVisibility(View.GONE);
				hasevaluate.setVisibility(View.GONE);
				listitem_cod.setVisibility(View.GONE);

				break;
			case 8:
				
				if (orderbean.orderList.size() > 1) {
					listitem_seemore.setVisibility(View.VISIBLE);
				}
				listitem_pay.setVisibility(View.GONE);
				listitem_lin.setVisibility(View.VISIBLE);
				listitem_ispay.setText("已发货-未评价");
				listitem_delete.setVisibility(View.VISIBLE);
				listitem_evaluate.setVisibility(View.VISIBLE);
				listitem_removeorder.setVisibility(View.GONE);
				hasevaluate.setVisibility(View.GONE);
				listitem_cod.setVisibility(View.GONE);

				break;

			case 9:
				
				if (orderbean.orderList.size() > 1) {
					listitem_seemore.setVisibility(View.VISIBLE);
				}

				listitem_pay.setVisibility(View.GONE);
				listitem_lin.setVisibility(View.VISIBLE);
				listitem_ispay.setText("已发货-已评价");
				listitem_delete.setVisibility(View.VISIBLE);
				listitem_evaluate.setVisibility(View.GONE);
				listitem_removeorder.setVisibility(View.GONE);
				hasevaluate.setVisibility(View.VISIBLE);
				listitem_cod.setVisibility(View.GONE);
				break;

			default:
				
				break;
			}

			// Only entry 0 of orderList is displayed; the footer shows the order's own count and
			// payPrice.
			if (orderbean != null) {
				shop_headimage.setBackgroundResource(R.drawable.shop_image);
				shop_name.setText(orderbean.bussName);
				shop_image.setImageUrl(orderbean.orderList.get(0).img,
						App.getInstance().mImageLoader);
				product_name.setText(orderbean.orderList.get(0).productTitle
						.toString().trim());

				product_money.setText(orderbean.orderList.get(0).productPrice
						+ "");
				product_size.setText(orderbean.orderList.get(0).count + "");
				product_model.setText(orderbean.orderList.get(0).module + "");

				listitem_size.setText("共" + orderbean.count);
				listitem_money.setText(orderbean.payPrice + "");
			}

		} catch (NullPointerException e) {
			e.printStackTrace();
			ToastMgr.display("数据异常", 2);
		}
		return convertView;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		// The tag set in getView gives the row index; it goes into the field so the dialog
		// listeners below can use it later.
		position = (Integer) v.getTag();//获取position是需要通过getTag的方法获取的（set）
		System.out.println("(Integer) v.getTag()"+(Integer) v.getTag());
		switch (v.getId()) {
		case R.id.rl_tobusinessman:
			// 通往商家
			intent.putExtra("memberId", memberId);
			intent.putExtra("bid", list.get(position).bussId);
			// bundleId is put first as a string, then parsed and put again under the same key, so
			// ShopsDetailActivity receives the int; a non-numeric bussId makes parseInt throw
			// NumberFormatException.
			int id = Integer.parseInt(list.get(position).bussId);
			intent.putExtra("bid", id);
			intent.setClass(context, ShopsDetailActivity.class);

			Log.d("通往", list.get(position).bussId + "po" + position);
			context.startActivity(intent);
			break;
		case R.id.rl_towaitpay:
		case R.id.listitem_seemore:
			// 通往订单信息页面
			Bundle bundle = new Bundle();
			bundle.putSerializable("Order", list.get(position));
			bundle.putInt("cur_positon", cur_positon);
			intent.putExtras(bundle);
			List<Order> actualPay1 = new ArrayList<Order>();
			actualPay1.add(list.get(position));
			intent.putExtra("actualPay", (Serializable) actualPay1);
			intent.setClass(context, OrderInfo.class);
			context.startActivity(intent);

			break;
		case R.id.listitem_delete:
			// 删除
			commonDialog = new CommonDialog(context, "", "是否删除订单", 2);
			commonDialog.show();
			commonDialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (deleteOrder != null) {
						deleteOrder.delete(list, position);
						commonDialog.dismiss();
					}
				}
			});

			break;

		case R.id.listitem_evaluate:
			// 评价跳转
			Bundle mBundle = new Bundle();
			mBundle.putInt("cur_positon", cur_positon);
			mBundle.putSerializable("Order", list.get(position));
			mBundle.putString("memberId", memberId);
			intent.putExtras(mBundle);
			intent.setClass(context, ProductEvaluationActivity.class);
			context.startActivity(intent);
			break;
		case R.id.listitem_removeorder:
			commonDialog = new CommonDialog(context, "", "是否取消订单", 2);
			commonDialog.show();
			commonDialog.setPositiveListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (cancleOrder != null) {
						// Status 5 orders, the ones that show the receipt button, are cancelled
						// with flag 1, and all others with flag 0.
						if (list.get(position).payStatus == 5) {
							cancleOrder.cancle(list, position, 1);
						} else {
							cancleOrder.cancle(list, position, 0);
						}

						commonDialog.dismiss();
					}
				}
			});
			break;

		case R.id.listitem_cod:
			commonDialog = new CommonDialog(context, "", "是否确认收货", 2);
			commonDialog.show();
			commonDialog.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					System.out.println("sjsjsjs");
					if (souHuo != null) {
						souHuo.sure(list, position);
						commonDialog.dismiss();
					}
				}
			});
			break;

		case R.id.listitem_pay:
			// 去付款
			Log.d("付款 " + position + ":", position + "   "
					+ list.get(position).payPrice);
			// CheckOutActivity gets the count, order number, express fee, the order itself, a
			// one-element actualPay list and from set to order.
			intent.putExtra("totalcount", list.get(position).count);
			intent.putExtra("ordernumber", list.get(position).orderNumber);
			intent.putExtra("expressFee", list.get(position).expressFee);
			intent.putExtra("order", list.get(position));
			// 准备要支付的金额
			List<Order> actualPay = new ArrayList<Order>();
			actualPay.add(list.get(position));
			intent.putExtra("actualPay", (Serializable) actualPay);
			intent.putExtra("from", "order");
			
             Order payOrder = list.get(position);
             // A single-item order uses its product title as productName; with two or more items
             // the first title gets "..." appended.
             if(payOrder.orderList.size()==1)
             {
            	 intent.putExtra("productName", payOrder.orderList.get(0).productTitle);
             }else{
                intent.putExtra("productName", payOrder.orderList.get(0).productTitle+"...");    
             } 
			intent.setClass(context, CheckOutActivity.class);
			context.startActivity(intent);
			System.out.println("position" + position + "pay"
					+ Double.valueOf(list.get(position).payPrice));
			break;
		}
	}

}
