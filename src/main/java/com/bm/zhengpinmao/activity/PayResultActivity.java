/*
 * Shows the outcome of a payment, passed in the launching Intent as an integer, by setting a
 * matching message and icon. The back arrow, the back key and both buttons all run finishAll,
 * which calls AppManager's finishActivity four times. The order button then also opens
 * MyOrderActivity.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bm.zhengpinmao.AppManager;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.views.NavigationBar;

public class PayResultActivity extends BaseActivity implements
		OnClickListener {
	
	private NavigationBar navbar ;
	private ImageView iv_result;
	private TextView tv_result;
	private Button btn_order;
	private Button btn_continue;
	// 1:成功 2:失败
	private int payResult ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkout_result);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		iv_result = (ImageView) findViewById(R.id.iv_result);
		tv_result = (TextView) findViewById(R.id.tv_result);
		btn_order = (Button) findViewById(R.id.btn_order);
		btn_continue = (Button) findViewById(R.id.btn_continue);
		
	}

	@Override
	public void init() {
		navbar.setTitle("收银台");
		navbar.setBackListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finishAll() ;
			}
		});
		// A missing extra defaults to 2, so the failure message and icon show. Values other than
		// 1, 2 or 3 leave the layout's own text and image untouched.
		payResult = getIntent().getIntExtra("PAY_RESULT", 2) ;
		if(payResult == 1){
			tv_result.setText(R.string.result_ok);
			iv_result.setImageResource(R.drawable.pay_result_ok);
		}else if(payResult == 2){
			tv_result.setText(R.string.result_err);
			iv_result.setImageResource(R.drawable.pay_result_err);
		}else if(payResult == 3){
			tv_result.setText(R.string.result_hd);
			iv_result.setImageResource(R.drawable.pay_result_ok);
		}
		
	}

	@Override
	public void addListeners() {
		btn_order.setOnClickListener(this);
		btn_continue.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// This runs before the switch, so every click on either registered button closes
		// activities, even btn_continue, whose case does nothing more.
		finishAll();
		
		switch (v.getId()) {
		case R.id.btn_order:	//我的订单
			Intent intent=new Intent(PayResultActivity.this,MyOrderActivity.class);
			intent.putExtra("UserCheack", 1);
			startActivity(intent);
			break;
		case R.id.btn_continue:
			
			break;
		}
		
	}
	
	@Override
	public void onBackPressed() {
		finishAll() ;
	}

	private void finishAll(){
		// Makes a fixed four calls to finishActivity in a row, with no condition between them.
		for (int i = 0; i < 4; i++) {
			AppManager.getAppManager().finishActivity();
		}
	}
	
}
