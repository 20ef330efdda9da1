/*
 * First step of password recovery: request an SMS code for a phone number, check the entered code,
 * then open FindPassWordConfirmActivity. The get-code button validates the phone, starts a
 * 60-second countdown that keeps the button disabled, and posts a request of type "fp". On success
 * the returned vCode is stored in phoneCode. Next-step requires a valid phone and a non-empty code
 * equal to phoneCode, then posts both to the check endpoint. On success it forwards the phone from
 * the response. Both buttons require an internet connection first.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.bm.zhengpinmao.http.HttpConnectionUtil;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.ConvertErrorMsg;
import com.bm.zhengpinmao.utils.Tools;

import java.util.HashMap;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 找回密码
 */
public class FindPassWordActivity extends BaseActivity implements
		View.OnClickListener {

	private TextView tv_top_title;
	private LinearLayout ll_back_operate;
	private Button btn_findpwd_getCode, btn_findpwd_nextStep;
	private EditText edt_findpwd_cellphone, edt_findpwd_validate;
	/**
	 * init clears this before any request, and only successListener fills it. Until a code has
	 * arrived, checkFindPwdInput rejects every entry.
	 */
	private String phoneCode = "123456";
	private DownTimer downTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_findpwd);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back_operate = (LinearLayout) findViewById(R.id.ll_back_operate);

		btn_findpwd_getCode = (Button) findViewById(R.id.btn_findpwd_getCode);
		edt_findpwd_cellphone = (EditText) findViewById(R.id.edt_findpwd_cellphone);
		edt_findpwd_validate = (EditText) findViewById(R.id.edt_findpwd_validate);
		btn_findpwd_nextStep = (Button) findViewById(R.id.btn_findpwd_nextstep);
	}

	@Override
	public void init() {
		tv_top_title.setText(getString(R.string.title_findpwd));
		phoneCode = "";
		// 60000 ms in 1000 ms ticks, so the button label counts down through whole seconds.
		downTimer = new DownTimer(60000, 1000);
		phoneCode = "";
	}

	@Override
	public void addListeners() {
		ll_back_operate.setOnClickListener(this);
		btn_findpwd_getCode.setOnClickListener(this);
		btn_findpwd_nextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ll_back_operate:
			finish();
			break;
		case R.id.btn_findpwd_getCode:
			if (HttpConnectionUtil.CheckInternetConn(FindPassWordActivity.this)) {
				if (Tools.validatePhone(edt_findpwd_cellphone.getText()
						.toString().trim())) {
					// A label is set at once so the button shows seconds immediately. The button
					// stays unclickable until the timer's onFinish re-enables it.
					btn_findpwd_getCode.setText("59 秒");
					downTimer.start();
					getResisterCode();
					btn_findpwd_getCode.setClickable(false);
				} else {
					showToast("请输入正确的手机号格式！");
				}
			} else {
				showToast(getResources().getString(R.string.general_no_internet));
			}
			break;
		case R.id.btn_findpwd_nextstep:
			if (HttpConnectionUtil.CheckInternetConn(FindPassWordActivity.this)) {
				if (checkFindPwdInput()) {
					getCellPhoneResult(); // 获得接口请求验证码是否正确以及用户是否存在
				}
			} else {
				showToast(getResources().getString(R.string.general_no_internet));
			}
			break;
		}
	}

	// 时间倒计时函数
	private final class DownTimer extends CountDownTimer {

		public DownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Whole seconds left, reduced to the range 0–59 and padded to two digits. For example,
			// 45000 ms gives "45" and 5000 ms gives "05".
			String ss = String.valueOf(millisUntilFinished / 1000 % 3600 % 60);
			ss = twoLength(ss);
			btn_findpwd_getCode.setText(new StringBuilder("").append(ss)
					.append(" 秒"));
		}

		private String twoLength(String str) {
			if (str.length() == 1) {
				str = "0" + str;
			}
			return str;
		}

		@Override
		public void onFinish() {
			btn_findpwd_getCode.setClickable(true);
			btn_findpwd_getCode.setText("获取验证码");
		}
	}

	private void getResisterCode() {
		String url = Urls.GET_VERIFYCODE_URL;

		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("phone", edt_findpwd_cellphone.getText().toString().trim());
		parms.put("type", "fp");

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				FindPassWordActivity.this, false);
		request.HttpVolleyRequestPost(url, parms, BaseData.class, Member.class,
				successListener(), errorListener());
	}

	/**
	 * Shared by both requests. It also dismisses the loading dialog after a code request, which
	 * never showed it.
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError eror) {
				loadingDialog.dismiss();
				showToast(getResources().getString(R.string.general_error));
			}
		};

	}

	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// On failure the countdown keeps running, so a new code cannot be requested until
				// it finishes.
				if (response.status.equals("1")) {
					phoneCode = response.data.vCode;
				} else {
					showToast("当前手机号"
							+ ConvertErrorMsg.convert(response.msg) + " 无法找回");
				}
			}
		};
	}

	/**
	 * Shows the loading dialog, which successListener1 or errorListener dismisses.
	 */
	private void getCellPhoneResult() {
		loadingDialog.setMessage("获取数据中..");
		loadingDialog.show();
		String url = Urls.GET_CHECKCODE_URL;

		HashMap<String, String> parms = new HashMap<String, String>();
		parms.put("phone", edt_findpwd_cellphone.getText().toString().trim());
		parms.put("vCode", edt_findpwd_validate.getText().toString().trim());

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				FindPassWordActivity.this, false);
		request.HttpVolleyRequestPost(url, parms, BaseData.class, Member.class,
				successListener1(), errorListener());
	}

	private Response.Listener<BaseData> successListener1() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				if (response.status.equals("1")) {
					Intent intent = new Intent();
					intent.setClass(FindPassWordActivity.this,
							FindPassWordConfirmActivity.class);
					// The phone passed on comes from the server's response data, not from the
					// input field.
					intent.putExtra("phone", response.data.phone);
					startActivity(intent);
					showToast("手机验证成功");
				} else {
					showToast("当前手机验证:"
							+ ConvertErrorMsg.convert(response.msg));
				}
			}
		};
	}

	/**
	 * The checks run in order (phone format, non-empty code, match with phoneCode), and only the
	 * first failure is toasted. Returns true only when all three pass.
	 */
	public boolean checkFindPwdInput() {
		if (!Tools.validatePhone(edt_findpwd_cellphone.getText().toString()
				.trim())) {
			showToast("请输入正确的手机号码格式");
		} else if (Tools.isNull(edt_findpwd_validate.getText().toString()
				.trim())) {
			showToast("验证码输入不能为空");
		} else if (!edt_findpwd_validate.getText().toString().trim()
				.equals(phoneCode)) {
			showToast("请输入正确的验证码");
		} else {
			return true;
		}
		return false;
	}
}
