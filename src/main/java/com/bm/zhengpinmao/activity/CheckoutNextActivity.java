/*
 * Shows the product name and amount passed in by the caller and starts one of two payment flows
 * when the pay button is tapped, chosen by the PAY_TYPE extra. Type 1 builds and signs an Alipay
 * order string on a worker thread and hands the SDK's result back through mPayHandler. Type 2
 * posts the order number and amount to the server for a UnionPay transaction number TN, then
 * launches the UnionPay plugin, whose outcome returns in onActivityResult. Both flows end by
 * opening PayResultActivity with PAY_RESULT 1 for success or 2 for failure, and isButtonClicked is
 * shared between onClick and mPayHandler.
 */
package com.bm.zhengpinmao.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.alipay.AlipayHelper;
import com.bm.zhengpinmao.alipay.PayResult;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.NavigationBar;
import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 收银台立即支付按钮栏
 * 支付接口内的标识为1，银联支付的标识为2
 */
public class CheckoutNextActivity extends BaseActivity implements View.OnClickListener {
	private NavigationBar navbar;
	
	private Button btn_submit;
	private LinearLayout ll_yinlian;
	
	private TextView tv_name;
	private TextView tv_price;
	
	/**
	 * Read from the PAY_TYPE extra; 1 and 2 pick the flow in onClick, and any other value,
	 * including the default 0, makes the button do nothing.
	 */
	private int payType;
	private double actualPay;
	private String productName;
	private String orderNos;
	
	private Intent intent;
	
	/*
	 * 支付宝变量
	 */
	private static final int RQF_PAY = 1;// 支付宝支付结果消息标识
	/*************************************************
	 * 步骤1：从网络开始,并准备TN
	 *************************************************/
	private static final String TN_URL_01 = Urls.ROOT_URL + "/app/unionPay.htm";
	/**
	 * Transaction number set by getTnListener from the server reply; payWithUnion passes it to the
	 * UnionPay plugin, so it must be set before that call.
	 */
	private String TN;
	/*************************************************
	 * 步骤2：通过银联工具类启动支付插件
	 ************************************************/
	private final String mMode = "00";
	/**
	 * Set when an Alipay payment starts and cleared when its result message arrives, so repeated
	 * taps while PayTask.pay is running start no second thread.
	 */
	private boolean isButtonClicked = false;
	
	/**
	 * Created on the main thread when the activity is constructed, so handleMessage runs on the UI
	 * thread and may start activities; it receives the raw Alipay result string posted by
	 * payWithAilpay.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mPayHandler = new Handler(){
		
		@Override
		public void handleMessage(Message msg) {
			// The result is parsed before msg.what is checked, so every message sent to this
			// handler must carry a String in obj.
			PayResult payResult = new PayResult((String) msg.obj);

			String resultStatus = payResult.getResultStatus();

			switch (msg.what) {
			case RQF_PAY:
				// Cleared for every outcome, including 8000, so the user can tap again after any
				// result.
				isButtonClicked = false;
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 该笔订单是否真实支付成功，需要依赖服务端的异步通知。
					intent = new Intent(getApplicationContext(), PayResultActivity.class);
					intent.putExtra("PAY_RESULT", 1);
					startActivity(intent);
				} else if (TextUtils.equals(resultStatus, "8000")) {
					// "8000"代表支付结果因为支付渠道原因或者系统原因还在等待支付结果确认，最终交易是否成功以服务端异步通知为准（小概率状态）
					
					ToastMgr.display("支付结果确认中", 1);

				} else {
					// 其他值表示支付失败
					if (TextUtils.equals(resultStatus, "6001")) {
						// 用户中途取消
					} else {
						// 其他失败原因
					}
					// Cancellation (6001) and every other code lead to the same failure screen
					// with PAY_RESULT 2.
					intent = new Intent(getApplicationContext(), PayResultActivity.class);
					intent.putExtra("PAY_RESULT", 2);
					startActivity(intent);
				}
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_zhifubao);
		
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_price = (TextView) findViewById(R.id.tv_price);
		
		btn_submit = (Button) findViewById(R.id.btn_submit);
		
		ll_yinlian = (LinearLayout) findViewById(R.id.ll_yinlian);
	}

	@Override
	public void init() {
		navbar.setTitle("收银台");
		payType = getIntent().getIntExtra("PAY_TYPE", 0);
		// Amount in yuan as a double; shown with a ￥ prefix, sent as text to Alipay and converted
		// to fen for UnionPay.
		actualPay = getIntent().getDoubleExtra("actualPay", 0);
		productName = getIntent().getStringExtra("productName");
		orderNos = getIntent().getStringExtra("orderNos");
		System.out.println(orderNos);
		tv_name.setText(productName);
		tv_price.setText("￥ " + actualPay);
		
		// The UnionPay area is hidden whatever payType is; the flow is chosen only by the PAY_TYPE
		// extra.
		ll_yinlian.setVisibility(View.GONE);
	}

	@Override
	public void addListeners() {
		btn_submit.setOnClickListener(this);
	}
	
	/**
	 * Runs the whole Alipay request on a new thread because PayTask.pay blocks until the user
	 * finishes in the Alipay UI; the result goes to mPayHandler instead of touching views here.
	 */
	private void payWithAilpay(final double money) {
		Thread payThread = new Thread() {

			@Override
			public void run() {
				String subject = "支付金额：" + money;
				String notify_url = AlipayHelper.getNotifyUrl(orderNos);	
				System.out.println(notify_url);
				// 完整的符合支付宝参数规范的订单信息
				String orderInfo = AlipayHelper.getOrderInfo(subject, "支付", money + "",
						notify_url, null);
				System.out.println(orderInfo);
				// 对订单做RSA 签名
				String sign = AlipayHelper.sign(orderInfo);
				System.out.println(sign);
				// If UTF-8 encoding throws, sign keeps its unencoded value and is still appended
				// to payInfo.
				try {
					// 仅需对sign 做URL编码
					sign = URLEncoder.encode(sign, "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// 完整的符合支付宝参数规范的订单信息

				String payInfo = orderInfo + "&sign=\"" + sign + "\"&"
						+ AlipayHelper.getSignType();
				System.out.println(payInfo);
				// 构造PayTask 对象
				PayTask alipay = new PayTask(CheckoutNextActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(payInfo);
				System.out.println(result);
				// Carries RQF_PAY and the raw result string; sendMessage queues it to the main
				// thread, where mPayHandler parses it.
				Message msg = new Message();
				msg.what = RQF_PAY;
				msg.obj = result;
				mPayHandler.sendMessage(msg);
			}
		};

		payThread.start();
	}
	
	@Override
	public void onClick(View v) {
		switch (payType) {
		case 1: //支付宝支付
			// Only the first tap starts payWithAilpay; the flag stays true until mPayHandler
			// receives that attempt's result.
			if (!isButtonClicked)
				payWithAilpay(actualPay);
			isButtonClicked = true;
			break;

		// Each tap starts a new TN request; the plugin is launched only after the server answers
		// with status 1.
		case 2: //银联支付
			getT();
			break;
		}
	}
	
	private void payWithUnion() {
		// Launched with the TN from the server and the fixed mode string; the plugin's outcome
		// comes back through onActivityResult.
		UPPayAssistEx.startPayByJAR(this, PayActivity.class, null, null, TN, mMode);
	}
	
	/**
	 * Returns true only when every character is an ASCII digit, since matches() requires the
	 * pattern to cover the whole string.
	 */
	public static boolean isBankCode(String bankCode) {
		Pattern pattern = Pattern.compile("[0-9]*");
		Matcher match = pattern.matcher(bankCode);
		return match.matches();
	}
	
	/**
	 * Asks the server for a transaction number for this order; the loading dialog shown here is
	 * dismissed by whichever listener answers.
	 */
	private void getT() {
		loadingDialog.show();
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("orderNumber", orderNos);
		// 金额以分为单位
		params.put("txnAmt", String.valueOf(Math.round(actualPay * 100)));
		System.out.println((actualPay * 100) + "");
		System.out.println(params.toString());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(TN_URL_01, params, BaseData.class, null, getTnListener(), getErrListener());
	}
	
	private Response.Listener<BaseData> getTnListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData t) {
				loadingDialog.dismiss();
				// Only status 1 leads to reading data.unionInfo.tn; any other status shows the
				// same toast as a network error.
				if (t.status.equals("1")) {
					TN = t.data.unionInfo.tn;
					payWithUnion();
				} else {
					ToastMgr.display("订单信息获取失败, 请稍后再试!", 2);
				}
			}
			
		};
	}
	
	private Response.ErrorListener getErrListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadingDialog.dismiss();
				ToastMgr.display("订单信息获取失败, 请稍后再试!", 2);
			}
			
		};
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a result Intent nothing is shown; requestCode and resultCode are not checked, so
		// any result carrying a pay_result extra is handled here.
		if (data == null) {
            return;
        }
        String str = data.getExtras().getString("pay_result");
        // success maps to PAY_RESULT 1, fail and cancel both map to 2, and any other value opens
        // nothing.
        if (str.equalsIgnoreCase("success")) {
        	intent = new Intent(getApplicationContext(), PayResultActivity.class);
			intent.putExtra("PAY_RESULT", 1);
			startActivity(intent);
        }else if (str.equalsIgnoreCase("fail")) {
        	intent = new Intent(getApplicationContext(), PayResultActivity.class);
			intent.putExtra("PAY_RESULT", 2);
			startActivity(intent);
        } else if (str.equalsIgnoreCase("cancel")) {
        	intent = new Intent(getApplicationContext(), PayResultActivity.class);
			intent.putExtra("PAY_RESULT", 2);
			startActivity(intent);
        } 
	}
}
