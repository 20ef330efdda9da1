/*
 * Finishes registration for the phone given in the "phone" intent extra by collecting a user name
 * and a password entered twice. The confirm button validates those fields, shows this activity's
 * own LoadingDialog and posts name, phone and password. The reply listener dismisses the dialog
 * and stores the returned member in SharedPreferencesHelper; once the user confirms a success
 * dialog, it opens MainActivity and broadcasts the shopping-card action. The back control simply
 * finishes.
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
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Member;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.Logger;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.LoadingDialog;

import java.util.HashMap;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 注册：填写用户名和密码完成注册
 */
public class UserRegisterFinishActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_top_title;
	private LinearLayout ll_back_operate;
	private EditText edt_register2_username;
	private EditText edt_register2_password;
	private EditText edt_register2_repassword;
	private Button btn_register2_confirm;
	/**
	 * Created in init with a registering message; both listeners dismiss it, so init must run
	 * before any request is sent.
	 */
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_register2);
		findViews();
		init();
		addListeners();
	}

	/**
	 * 检验用户输入是否符合规范
	 */
	private boolean checkUserInput() {
		boolean isOK = false;
		if (!Tools.validateUserName(edt_register2_username.getText().toString()
				.trim())) {
			showToast("请输入正确的用户名格式");
		} else if (!Tools.validateLoginPassWord(edt_register2_password
				.getText().toString().trim())) {
			showToast("密码不符合规范，请输入6-16个字符");
		} else if (!Tools.validateLoginPassWord(edt_register2_repassword
				.getText().toString().trim())) {
			showToast("确认密码不符合规范，请输入6-16个字符");
		} else if (!edt_register2_password
				.getText()
				.toString()
				.trim()
				.equals(edt_register2_repassword.getText().toString().trim())) {
			showToast("两次输入的密码不一致，请核对后再输入");
		} else {
			isOK = true;
		}
		return isOK;
	}

	private void getRegisterResult() {
		String url = Urls.GET_REGISTER_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("name", edt_register2_username.getText().toString().trim());
		// The phone is not typed on this screen; it comes from the intent extra.
		params.put("phone", getIntent().getStringExtra("phone"));
		// Sends the confirmation field, which checkUserInput has already required to equal the
		// first password.
		params.put("password", edt_register2_repassword.getText().toString()
				.trim());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this, false);
		request.HttpVolleyRequestPost(url, params, BaseData.class, Member.class,
				successListener(), errorListener());
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				showToast("注册失败");
				// Logs the Volley message, then the raw response body when one exists, decoded
				// with the platform default charset.
				Logger.e("LOGIN-ERROR", error.getMessage());
				// 无网络或超时时没有响应体
				if (error.networkResponse != null) {
					byte[] htmlBodyBytes = error.networkResponse.data;
					Logger.e("LOGIN-ERROR", new String(htmlBodyBytes));
				}
			}
		};
	}

	/**
	 * On status 1 it stores id, name, phone and password (not the icon) and waits for the success
	 * dialog's confirm button before navigating; any other status shows the server msg.
	 */
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				if (response.status.equals("1")) {
					// 保存登录信息到本地
					Member userInfo = response.data.member;
					SharedPreferencesHelper.getInstance(
							UserRegisterFinishActivity.this).setUserID(
							userInfo.id + "");
					SharedPreferencesHelper.getInstance(
							UserRegisterFinishActivity.this).setUserNickName(
							userInfo.name);
					SharedPreferencesHelper.getInstance(
							UserRegisterFinishActivity.this).setUserPhone(
							userInfo.phone);
					SharedPreferencesHelper.getInstance(
							UserRegisterFinishActivity.this).setUserPassWord(
							userInfo.password);
					CommonDialog commonDialog = new CommonDialog(
							UserRegisterFinishActivity.this, "提示",
							"注册成功", 1);
					commonDialog.show();
					commonDialog.setPositiveListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent intent = new Intent(
									UserRegisterFinishActivity.this,
									MainActivity.class);
							startActivity(intent);
							finish();
							sendBroadcast(new Intent("com.bm.zhengpinmao.SHOPPING_CARD_RECEIVER"));
						}
					});
				} 
				else {
					showToast("注册失败 "+response.msg);
				}
			}
		};
	}

	@Override
	public void findViews() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back_operate = (LinearLayout) findViewById(R.id.ll_back_operate);
		btn_register2_confirm = (Button) findViewById(R.id.btn_register2_confirm);
		edt_register2_username = (EditText) findViewById(R.id.edt_register2_username);
		edt_register2_password = (EditText) findViewById(R.id.edt_register2_password);
		edt_register2_repassword = (EditText) findViewById(R.id.edt_register2_repassword);
	}

	@Override
	public void init() {
		tv_top_title.setText(getString(R.string.register2_btn));
		System.out.println("phone:" + getIntent().getStringExtra("phone"));
		loadingDialog = new LoadingDialog(this, "正在注册中...");

	}

	@Override
	public void addListeners() {
		ll_back_operate.setOnClickListener(this);
		btn_register2_confirm.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_register2_confirm:
			if (checkUserInput()) {
				loadingDialog.show();
				getRegisterResult();
			}
			break;
		case R.id.ll_back_operate:
			finish();
			break;
		}
	}

}
