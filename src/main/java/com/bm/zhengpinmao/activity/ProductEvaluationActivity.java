/*
 * Shows the products of the order passed in the launching Intent, one row per item with a review
 * box, and a footer with the order's totals and a submit button. The adapter records each row's
 * EditText in edList by position, and getdata reads them back by the same index when building the
 * request. On submit, a loading dialog is shown and all reviews are posted in one string together
 * with the order number and pay status. The listeners always dismiss the dialog, and the screen
 * closes only when the response status is "1".
 */
package com.bm.zhengpinmao.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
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
import com.bm.zhengpinmao.views.CustomNetworkImageView;
import com.bm.zhengpinmao.views.NavigationBar;

import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * @Description: 商品评价详情
 */
public class ProductEvaluationActivity extends BaseActivity implements
		View.OnClickListener {
	ProductEvaluationAdapter adapter;
	NavigationBar navigationBar;
	ListView listView;
	/** 评价的订单 */
	Order bean;
	int cur_positon; // 当前点击订单的位置
	String memberId;
	/** 提交评价 */
	Button evaluation_submitbtn;
	TextView express_money,
			coupon, // 优惠券
			pay_money, // 实付款
			order_time; // 下单时间

	/** 按位置保存每个商品的评价输入框 */
	SparseArray<EditText> edList = new SparseArray<EditText>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_productevaluation);
		findViews();
		// The order has to be read before init(), because init() reads its price fields and
		// orderList to fill the footer and build the adapter.
		bean = (Order) getIntent().getSerializableExtra("Order"); // 评论商品的订单
		cur_positon = getIntent().getIntExtra("cur_positon", 7);
		memberId = getIntent().getStringExtra("memberId"); // 会员id
		init();
		addListeners();

	}

	@Override
	public void findViews() {
		navigationBar = (NavigationBar) findViewById(R.id.navbar);
		listView = (ListView) findViewById(R.id.product_evaluation_list);

	}

	@SuppressLint("InflateParams")
	@Override
	public void init() {
		// The footer is added before setAdapter is called; older Android versions reject
		// addFooterView on a ListView that already has an adapter.
		View footer = LayoutInflater.from(this).inflate(
				R.layout.product_evaluation_footer, null);
		listView.addFooterView(footer);
		// The footer views must be looked up here, before their texts are set and before
		// addListeners wires the submit button.
		findFooterView(footer);
		coupon.setText("" + bean.freePrice);
		pay_money.setText("" + bean.payPrice);
		order_time.setText("" + bean.createDate);
		navigationBar.setTitle(R.string.product_evaluation_title);
		adapter = new ProductEvaluationAdapter(bean, this);
		listView.setAdapter(adapter);
	}

	private void findFooterView(View footer) {
		evaluation_submitbtn = (Button) footer
				.findViewById(R.id.evaluation_btn);
		express_money = (TextView) footer.findViewById(R.id.express_money);
		coupon = (TextView) footer.findViewById(R.id.coupon);
		pay_money = (TextView) footer.findViewById(R.id.pay_money);
		order_time = (TextView) footer.findViewById(R.id.order_time);
	}

	/** 构造评价的数据 */
	private void getdata() {
		HashMap<String, String> params = new HashMap<String, String>();
		StringBuffer contentbuffer = new StringBuffer();
		// Each item adds one record ended by the separator, e.g. two items give
		// "memberId:m,productId:p1,content:good∈⊙memberId:m,productId:p2,content:默认好评~∈⊙". Index i
		// matches the adapter position used as the edList key.
		for (int i = 0; i < bean.orderList.size(); i++) {
			contentbuffer.append("memberId:" + memberId + ",");
			contentbuffer.append("productId:" + bean.orderList.get(i).productId+ ",");
			// A row whose box was never built, or whose box is empty, gets the default review text
			// instead.
			if (edList.get(i) != null
					&& edList.get(i).getText().toString().length() != 0) {
				contentbuffer.append("content:" + edList.get(i).getText().toString() + "∈⊙");
			} else {
				contentbuffer.append("content:" + "默认好评~" + "∈⊙");
			}
		}
		    String url = Urls.ProductEvaluation_URL;
			// trim() only strips outer whitespace, so the trailing separator of the last record is
			// kept.
			params.put("str", contentbuffer.toString().trim());
			params.put("order", bean.orderNumber+"");
			params.put("payStatus", bean.payStatus+"");
			
			System.out.println(contentbuffer.toString().trim());
			System.out.println(bean.orderNumber);
			HttpVolleyRequest<BaseData> request3 = new HttpVolleyRequest<BaseData>(this, false);
			// The response is parsed as BaseData and passed to one of the two listeners below,
			// which both dismiss the dialog that onClick showed.
			request3.HttpVolleyRequestPost(url, params, BaseData.class, null, successListener(), errorListener());

	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				// On a network or parse error the dialog is dismissed and the user stays on the
				// screen, with the typed reviews still in place.
				loadingDialog.dismiss();
				showToast("评价失败");
			}
		};
	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData arg0) {
				// Only status "1" closes the screen.
				if(arg0.status.equals("1")){
					// Both branches dismiss the dialog, and only this branch closes the screen.
					loadingDialog.dismiss();
					showToast("评价成功");
					ProductEvaluationActivity.this.finish();
				}else{
					loadingDialog.dismiss();
					showToast("评价失败");
				}
				
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.evaluation_btn:
			// The dialog is shown before the request starts and is dismissed by the listeners.
			loadingDialog.show();
			loadingDialog.setMessage("提交评价中...");
			getdata();
			break;
		default:
			break;
		}
	}

	@Override
	public void addListeners() {
		// addListeners runs after init() in onCreate, because the button only exists once the
		// footer has been found.
		evaluation_submitbtn.setOnClickListener(this);
	}

	class ProductEvaluationAdapter extends BaseAdapter {
		/**
		 * The adapter holds the whole order, and Items is its orderList, which is read on every
		 * call.
		 */
		Order list;
		private Context context;
		List<OrderItem> Items;

		public ProductEvaluationAdapter(Order list, Context context) {
			super();
			this.list = list;
			this.context = context;
			Items = list.orderList;
		}

		@Override
		public int getCount() {
			// The count covers only the order's items; the footer is added by the ListView itself
			// and is not counted.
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
		public int getViewTypeCount() {
			// Math.max keeps the type count at one or more, so an order with no items still
			// reports a valid count.
			return Math.max(1, Items.size());
		}

		@Override
		public int getItemViewType(int position) {
			// Each position has a type of its own, so a row view is only recycled for its own item.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A view is inflated only when none is given for recycling, and since each
				// position has its own type, a recycled view already belongs to this position.
				convertView = getLayoutInflater().inflate(
						R.layout.order_list_item, null);
			}
			LinearLayout money_lin = ViewHolder.get(convertView,
					R.id.money_lin);
			// The price block and the seller row are hidden, and the review box is shown, so the
			// shared order row layout works as a review row.
			money_lin.setVisibility(View.GONE);
			EditText evluatEditText = ViewHolder.get(convertView,
					R.id.evaluation_edittext);
			evluatEditText.setVisibility(View.VISIBLE);
			CustomNetworkImageView shop_image = ViewHolder.get(convertView,
					R.id.shop_image);
			TextView product_name = ViewHolder.get(convertView,
					R.id.product_name);
			TextView product_money = ViewHolder.get(convertView,
					R.id.product_money);
			TextView product_size = ViewHolder.get(convertView,
					R.id.product_size);
			TextView model = ViewHolder.get(convertView, R.id.model);
			RelativeLayout rl_tobussinessman = ViewHolder.get(convertView,
					R.id.rl_tobusinessman);
			LinearLayout money_lin_cheap = ViewHolder.get(convertView,
					R.id.money_lin);
			money_lin_cheap.setVisibility(View.GONE);
			rl_tobussinessman.setVisibility(View.GONE);
			// Only the first EditText built for a position is kept; a row view is recycled only for
			// the same position, so it is the one that position shows.
			if (edList.get(position) == null) {
				edList.put(position, evluatEditText);
			}
			System.out.println(position + "----" + evluatEditText);
			// Row data comes from Items at this same position, so the row's text and image line up
			// with the EditText kept for that index.
			if (bean != null) {
				shop_image.setImageUrl(Items.get(position).img,
						App.getInstance().mImageLoader);
				product_name.setText(Items.get(position).productTitle);
				product_money.setText(Items.get(position).productPrice + "");
				product_size.setText(Items.get(position).count + "");
				model.setText(Items.get(position).module + "");

			}
			return convertView;
		}
	}
}
