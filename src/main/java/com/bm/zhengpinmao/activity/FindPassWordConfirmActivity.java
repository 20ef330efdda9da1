/*
 * Second step of password recovery: it reads the phone number passed in by the previous screen,
 * has the user type a new password twice, and posts the phone and password to the reset endpoint.
 * A click on confirm first checks connectivity, then runs checkUserInput, and only then calls
 * doResetPassword. The Volley listeners close the loading dialog. On a status of "1" they finish
 * every activity and open the login screen.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.AppManager;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Member;
import com.bm.zhengpinmao.http.HttpConnectionUtil;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.Tools;

import java.util.HashMap;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 忘记密码界面2
 * 
 */
public class FindPassWordConfirmActivity extends BaseActivity implements
		View.OnClickListener {
	private LinearLayout ll_back_operate;
	private TextView tv_top_title;
	private EditText edt_findpwd2_pwd, edt_findpwd2_repwd;
	private Button btn_finpwd2_confirm;
	/**
	 * Set in init from the "phone" intent extra and sent unchanged with the reset request, so it
	 * is null if the launching screen supplied no such extra.
	 */
	private String phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_user_findpwd2);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back_operate = (LinearLayout) findViewById(R.id.ll_back_operate);
		edt_findpwd2_pwd = (EditText) findViewById(R.id.edt_findpwd2_pwd);
		edt_findpwd2_repwd = (EditText) findViewById(R.id.edt_findpwd2_repwd);
		btn_finpwd2_confirm = (Button) findViewById(R.id.btn_findpwd2_confirm);
	}

	@Override
	public void init() {
		tv_top_title.setText(getString(R.string.title_findpwd));
		phone = getIntent().getStringExtra("phone");
	}

	@Override
	public void addListeners() {
		ll_back_operate.setOnClickListener(this);
		btn_finpwd2_confirm.setOnClickListener(this);
	}

	/**
	 * The checks run in order (password, confirmation, equality) and stop at the first failure, so
	 * only one toast shows; all of them compare trimmed text, so "abc123 " and "abc123" count as
	 * equal.
	 */
	private boolean checkUserInput() {
		if (!Tools.validateLoginPassWord(edt_findpwd2_pwd.getText().toString()
				.trim())) {
			showToast("密码不符合规范，请输入6-16个字符");
			return false;
		}
		if (!Tools.validateLoginPassWord(edt_findpwd2_repwd.getText()
				.toString().trim())) {
			showToast("确认密码不符合规范，请输入6-16个字符");
			return false;
		}
		if (!edt_findpwd2_pwd.getText().toString().trim()
				.equals(edt_findpwd2_repwd.getText().toString().trim())) {
			showToast("两次输入的密码不一致！");
			return false;
		}
		return true;
	}

	/**
	 * 重置密码
	 */
	private void doResetPassword() {
		loadingDialog.setMessage("修改密码中..");
		loadingDialog.show();

		HashMap<String, String> map = new HashMap<String, String>();
		map.put("phone", phone);
		// The confirmation field is sent; checkUserInput has already made its trimmed text equal
		// to that of the first field.
		map.put("password", edt_findpwd2_repwd.getText().toString().trim());

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
		String url = Urls.GET_FINDPWD_URL;
		request.HttpVolleyRequestPost(url, map, BaseData.class, Member.class,
				successListener(), errorListener());
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				showToast("密码修改失败");
			}
		};
	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				// Any status other than "1" shows the same failure toast as a network error.
				if (response.status.equals("1")) {
					// Every activity in the stack is finished before login opens, so pressing back
					// on the login screen cannot return to the recovery screens.
					AppManager.getAppManager().finishAllActivity();
					Intent it = new Intent(FindPassWordConfirmActivity.this,
							UserLoginActivity.class);
					startActivity(it);
					showToast("密码修改成功");
				} else {
					showToast("密码修改失败");
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back_operate:
			finish();
			break;
		case R.id.btn_findpwd2_confirm:
			// Connectivity is checked before the fields, so with no network the user sees only the
			// no-internet message.
			if (HttpConnectionUtil.CheckInternetConn(this)) {
				if (checkUserInput()) {
					doResetPassword();
				}
			} else {
				showToast(getResources().getString(R.string.general_no_internet));
			}
			break;
		default:
			break;
		}
	}
}
