/*
 * Drives the login screen: onCreate binds views, fills the phone and optionally the password from
 * SharedPreferencesHelper, and sends every click to onClick. A password login checks the input,
 * posts name and password through HttpVolleyRequest, and successListener saves the returned member
 * before leaving. A third-party login starts in ThirdPartLogin, whose callback onThirdPartComplete
 * stores the user and posts thirdPartLogin to the main thread. The fields action and userinfo
 * carry state from the click and the callback into tSuccessListener, which opens registration on
 * status "0". Both requests share errorListener.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Member;
import com.bm.zhengpinmao.bean.ThirdPartUser;
import com.bm.zhengpinmao.http.HttpConnectionUtil;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ThirdPartLogin;
import com.bm.zhengpinmao.utils.ThirdPartLogin.onThirdPartCompleteListener;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.LoadingDialog;

import java.util.HashMap;
import com.bm.zhengpinmao.utils.constant.Urls;

public class UserLoginActivity extends BaseActivity implements OnClickListener , onThirdPartCompleteListener{
	
	private ImageView iv_login_back;
	private Button btn_login;//登录
	private Button btn_register;//注册
	private EditText edt_username;//手机号码
	private EditText edt_password;//密码
	private TextView tv_user_login_forget_pwd;//忘记密码
	private CheckBox cb_rm_password;//记住密码
	private LinearLayout ll_weixin,ll_weibo,ll_QQ;
	
	private LoadingDialog loadingDialog;//提示框
	/**
	 * Third-party provider last clicked (1 QQ, 2 Weibo, 3 WeChat); stays -1 until one is clicked,
	 * and is passed to UserRegisterActivity when the third-party login returns status "0".
	 */
	private int action = -1;
	/**
	 * Built while the activity is constructed on the main thread, so work posted to it runs there.
	 */
	private Handler handler = new Handler();
	/**
	 * Set only by onThirdPartComplete; thirdPartLogin and tSuccessListener read it, so neither may
	 * run before that callback.
	 */
	private ThirdPartUser userinfo;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		// findViews must come first because init and addListeners use the view fields it sets.
		findViews();
		init();
		addListeners();
	}
	/**
	 * 绑定控件
	 */
	@Override
	public void findViews() {
		iv_login_back = (ImageView) findViewById(R.id.iv_login_back);
		btn_login = (Button) findViewById(R.id.btn_login);
		btn_register = (Button) findViewById(R.id.btn_register);
		edt_username = (EditText) findViewById(R.id.edt_login_username);
		edt_password = (EditText) findViewById(R.id.edt_login_password);
		tv_user_login_forget_pwd = (TextView) findViewById(R.id.user_login_forget_pwd);
		cb_rm_password =(CheckBox) findViewById(R.id.cb_rm_password);
		ll_weixin = (LinearLayout) findViewById(R.id.ll_login_weixin);
		ll_weibo = (LinearLayout) findViewById(R.id.ll_login_weibo);
		ll_QQ = (LinearLayout) findViewById(R.id.ll_login_QQ);
		
		

	}
	@Override
	public void init() {
		tv_user_login_forget_pwd.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG); // 下划线
		
		System.out.println("get:"+SharedPreferencesHelper.getInstance(this).getRmPwd());
		// The remember flag is stored as text (see the checkbox case in onClick), so only the
		// exact string "true" restores the password; the phone is restored either way.
		if (SharedPreferencesHelper.getInstance(this).getRmPwd().equals("true")) {
			cb_rm_password.setChecked(true);
			edt_username.setText(SharedPreferencesHelper
					.getInstance(this).getUserPhone());
			edt_password.setText(SharedPreferencesHelper
					.getInstance(this).getUserPassWord());
		} else {
			edt_username.setText(SharedPreferencesHelper
					.getInstance(this).getUserPhone());
			cb_rm_password.setChecked(false);
		}
		
		loadingDialog = new LoadingDialog(this, "正在登录中...");

	}
	@Override
	public void addListeners() {
		iv_login_back.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		btn_register.setOnClickListener(this);
		tv_user_login_forget_pwd.setOnClickListener(this);
		cb_rm_password.setOnClickListener(this);
		ll_QQ.setOnClickListener(this);
		ll_weibo.setOnClickListener(this);
		ll_weixin.setOnClickListener(this);
		// Registers this activity with ThirdPartLogin so provider results arrive in
		// onThirdPartComplete.
		ThirdPartLogin.setOnThirdPartCompleteListener(this);
		
	}
	/**
	 * 检验用户输入信息
	 * @return
	 */
	private boolean checkUserInput() {
		// Checks run in order and only the first failure is shown: an empty trimmed phone, then a
		// password that Tools.validateLoginPassWord rejects; returns true only when both pass.
		boolean flag = false;
		if (Tools.isNull(edt_username.getText().toString().trim())) {
			showToast("输入格式不能为空");
		} else if (!Tools.validateLoginPassWord(edt_password.getText()
				.toString().trim())) {
			showToast("请输入正确的密码格式");
		} else {
			flag = true;
		}
		return flag;
	}
	/**
	 * 登陆
	 */
	public void getLoginResult() {
		
		loadingDialog.show();
		
		String loginURL = Urls.GET_LOGIN_URL;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		paramsMap.put("name", edt_username.getText()
				.toString().trim());
		paramsMap.put("password", edt_password
				.getText().toString().trim());
		
		// Success goes to successListener and any failure to errorListener; both are built anew
		// for each request.
		HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<BaseData>(
				this,false);
		httpVolleyRequest.HttpVolleyRequestPost(loginURL, paramsMap,
				BaseData.class, Member.class, successListener(),
				errorListener());
	}
	/**
	 * Volley请求错误监听器
	 * @return
	 */
	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// Shared by both login requests: any Volley failure hides the dialog and shows the
				// general error string, leaving the form as typed so the user can retry.
				loadingDialog.dismiss();
				showToast(getResources().getString(R.string.general_error));
			}

		};
	}
	/**
	 * Volley请求成功反馈监听器
	 * @return
	 */
	private Response.Listener<BaseData> successListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				
				loadingDialog.dismiss();
				
				// Status "1" is success and "0" is a rejection; any other status only hides the
				// dialog.
				if (response.status.equals("1")) {

						Member member = response.data.member;
						// Member fields are saved only when present; the password is written only
						// while the checkbox is checked, so an unchecked login leaves any earlier
						// saved password in place.
						if (member != null) {
							SharedPreferencesHelper
									.getInstance(UserLoginActivity.this)
									.setUserID(String.valueOf(member.id));
							SharedPreferencesHelper
									.getInstance(UserLoginActivity.this)
									.setUserPhone(member.phone);
							SharedPreferencesHelper
									.getInstance(UserLoginActivity.this)
									.setUserNickName(member.name);
							SharedPreferencesHelper
							.getInstance(UserLoginActivity.this)
							.setUserIcon(member.icon);
							if (cb_rm_password.isChecked()) {
								SharedPreferencesHelper
										.getInstance(UserLoginActivity.this)
										.setUserPassWord(
												edt_password.getText()
														.toString().trim());
							}
						}
						
						showToast("登录成功");
						// Sent before finishing so receivers registered for this action learn of
						// the login.
						sendBroadcast(new Intent("com.bm.zhengpinmao.SHOPPING_CARD_RECEIVER"));
						// With IS_FROM_PRODUCT true the caller gets RESULT_OK and no new screen
						// starts; otherwise MainActivity is started after finish().
						if(getIntent().getBooleanExtra("IS_FROM_PRODUCT", false)) setResult(RESULT_OK);
						finish();
						if(!getIntent().getBooleanExtra("IS_FROM_PRODUCT", false)){
							Intent intent = new Intent(UserLoginActivity.this,MainActivity.class);
							UserLoginActivity.this.startActivity(intent);
						}
				} else if (response.status.equals("0")) {
					// Within status "0", only msg USER_IS_FORBID gets its own message; any other
					// msg is reported as a wrong phone or password.
					if(response.msg.equals("USER_IS_FORBID")){
						showToast("当前用户已被禁止登录");
					}else{
						showToast("手机号或密码错误，请重新输入");
					}
				}

			}

		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_login_back:// 返回
			finish();
			break;
		case R.id.cb_rm_password:// 记住密码
			// Saves the state at once as "true" or "false" through string concatenation, the form
			// init compares against.
			SharedPreferencesHelper.getInstance(this).setRmPwd(
					cb_rm_password.isChecked()+"");
			break;
		case R.id.user_login_forget_pwd:// 忘记密码
			Intent intent1 = new Intent();
			intent1.setClass(this, FindPassWordActivity.class);
			startActivity(intent1);
			break;
		case R.id.btn_register:// 注册
			Intent intent = new Intent();
			intent.setClass(this, UserRegisterActivity.class);
			startActivity(intent);
			break;
		case R.id.btn_login:// 登录
			// Connectivity is checked before the input, so an offline user sees the network
			// message even with empty fields.
			if (HttpConnectionUtil.CheckInternetConn(this)) {
				if (checkUserInput()) {
					loadingDialog.show();
					getLoginResult();
				}
			} else {
				showToast("本地网络错误,请检查您的网络！");
			}
			break;
		case R.id.ll_login_QQ:
			// Each provider sets action before starting its login, so the value matches the
			// provider whose result later reaches onThirdPartComplete.
			action = 1;
			ThirdPartLogin.getInstanse(this).QQLogin();
			break;
		case R.id.ll_login_weibo:
			action = 2;
			ThirdPartLogin.getInstanse(this).weiboLogin();
			break;
		case R.id.ll_login_weixin:
			action = 3;
			ThirdPartLogin.getInstanse(this).weChatLogin();
			break;

		default:
			break;
		}
	}
	@Override
	public void onThirdPartComplete(ThirdPartUser userinfo) {
		this.userinfo = userinfo;
		System.out.println(userinfo.userId);
		// Posting through handler runs thirdPartLogin on the main thread, where the dialog can be
		// shown.
		handler.post(new Runnable() {
			@Override
			public void run() {
				thirdPartLogin();
			}
		});
	}
	
	/**
	 * 第三方登陆
	 */
	public void thirdPartLogin(){
		loadingDialog.show();
		String loginURL = Urls.THIRD_LOGIN;
		HashMap<String, String> paramsMap = new HashMap<String, String>();
		// Only the provider's user id is sent; tSuccessListener acts on the status the server
		// returns for it.
		paramsMap.put("thirdId", userinfo.userId);
		
		
		HttpVolleyRequest<BaseData> httpVolleyRequest = new HttpVolleyRequest<BaseData>(
				this,false);
		httpVolleyRequest.HttpVolleyRequestPost(loginURL, paramsMap,
				BaseData.class, null, tSuccessListener(),
				errorListener());
	}
	/**
	 * Volley请求成功反馈监听器
	 * @return
	 */
	private Response.Listener<BaseData> tSuccessListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				
				loadingDialog.dismiss();
				
				if (response.status.equals("1")) {
					Member member = response.data.member;
					if (member != null) {
						SharedPreferencesHelper
								.getInstance(UserLoginActivity.this)
								.setUserID(String.valueOf(member.id));
						SharedPreferencesHelper
								.getInstance(UserLoginActivity.this)
								.setUserPhone(member.phone);
						SharedPreferencesHelper
								.getInstance(UserLoginActivity.this)
								.setUserNickName(member.name);
						SharedPreferencesHelper
						.getInstance(UserLoginActivity.this)
						.setUserIcon(member.icon);
						// Unlike the password path, this also saves the third-party id.
						SharedPreferencesHelper
								.getInstance(UserLoginActivity.this)
								.setThirdId(userinfo.userId);
						if (cb_rm_password.isChecked()) {
							SharedPreferencesHelper
									.getInstance(UserLoginActivity.this)
									.setUserPassWord(
											edt_password.getText()
													.toString().trim());
						}
					}
					showToast("登录成功");
					
					// Chooses between the result and MainActivity before finish(), as
					// successListener does, but sends no broadcast.
					if(getIntent().getBooleanExtra("IS_FROM_PRODUCT", false)){
						UserLoginActivity.this.setResult(RESULT_OK);
					}else{
						Intent intent = new Intent(UserLoginActivity.this,MainActivity.class);
						UserLoginActivity.this.startActivity(intent);
					}
					
					finish();
				} else if (response.status.equals("0")) {
					// On status "0" registration opens in third-party mode with the provider code,
					// the user info and the caller's IS_FROM_PRODUCT flag, and this screen stays
					// open.
					Intent intent = new Intent();
					intent.setClass(UserLoginActivity.this, UserRegisterActivity.class);
					intent.putExtra("isThridPart", true);
					intent.putExtra("action", action);
					intent.putExtra("userinfo", userinfo);
					intent.putExtra("IS_FROM_PRODUCT", getIntent().getBooleanExtra("IS_FROM_PRODUCT", false));
					startActivity(intent);
				}

			}

		};
	}
}
