/*
 * Lets the signed-in user change the login password. A tap on confirm runs checkUserInput, shows
 * the loading dialog and posts the stored user ID, the old password and the new password to the
 * update URL. Both callbacks close the loading dialog. On success, a dialog's positive button
 * finishes every activity and opens the login screen, so the user must sign in again.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.AppManager;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.NavigationBar;

import java.util.HashMap;
import com.bm.zhengpinmao.utils.constant.Urls;

/** 修改用户密码界面
 *
 */
public class AlterUserPwdActivity extends BaseActivity implements View.OnClickListener{
	private NavigationBar nvbar;
	/**
	 * Old password, new password and its repeat; every check and the request read them trimmed.
	 */
	private EditText et_alter_originpwd, et_alter_newpwd, et_alter_renewpwd;
	private Button btn_alter_pwdconfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_loginpwd);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		nvbar = (NavigationBar) findViewById(R.id.navbar);
		et_alter_originpwd = (EditText) findViewById(R.id.et_alter_originpwd);
		et_alter_newpwd = (EditText) findViewById(R.id.et_alter_newpwd);
		et_alter_renewpwd = (EditText) findViewById(R.id.et_alter_renewpwd);
		btn_alter_pwdconfirm = (Button) findViewById(R.id.btn_alter_pwdconfirm);
				
	}

	@Override
	public void init() {
		nvbar.setTitle("登陆密码");
		// loadingDialog is inherited; setting its text once here covers every show() made from
		// onClick.
		loadingDialog.setMessage("修改登录密码中...");
		
	}

	@Override
	public void addListeners() {
		btn_alter_pwdconfirm.setOnClickListener(this);
		
	}

	/**用户修改密码接口
	 * @param Pwd1 原始密码
	 * @param Pwd2 新密码
	 */
	private void alterPassWord(String Pwd1, String Pwd2) {
		String url = Urls.GET_UPDATEPWD_URL;
		HashMap<String, String> param = new HashMap<String, String>();
		// The account is identified by the ID saved in shared preferences, not by anything typed
		// on this screen.
		param.put("id", SharedPreferencesHelper.getInstance(AlterUserPwdActivity.this).getUserID());
		param.put("password", Pwd1);
		param.put("newPassword", Pwd2);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(url, param, BaseData.class, null, successListenr(), errorListener());
	}
	
	
	/**请求出错的回调
	 * @return Response.ErrorListener
	 */
	private Response.ErrorListener errorListener(){
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
				showToast("密码修改失败");
				
			}
			
		};
	}

	/**请求成功的回调
	 * @return Response.Listener
	 */
	private Response.Listener<BaseData> successListenr(){
		return new Response.Listener<BaseData>() {
			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				// Only status "1" counts as success; any other status falls to the message check
				// below.
				if (response.status.equals("1")) {
					CommonDialog dialog = new CommonDialog(AlterUserPwdActivity.this, "提示", "密码修改成功", 1);
					dialog.show();
					dialog.setPositiveListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ToastMgr.display("密码修改成功", 2);
							// Finishing all activities before starting UserLoginActivity leaves
							// the login screen alone on the stack, so Back cannot return to
							// earlier screens.
							AppManager.getAppManager().finishAllActivity();
							Intent intentLogin = new Intent(AlterUserPwdActivity.this, UserLoginActivity.class);
							startActivity(intentLogin);
						}
					});

				} else {
					// The constant-first equals keeps a null msg on the generic-failure branch
					// instead of throwing.
					if("password is error".equals(response.msg)) {
						showToast("原始密码错误 密码修改失败");
					} else {
						showToast("密码修改失败");
					}
				}
			}
			
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alter_pwdconfirm:
			if (checkUserInput()) { // 提交修改
				loadingDialog.show();
				// The confirmation field is sent as the new password; checkUserInput has already
				// required it to equal the new-password field.
				alterPassWord(et_alter_originpwd.getText().toString().trim(), et_alter_renewpwd.getText().toString().trim());
			}
			break;

		default:
			break;
		}
	}
	
	/**
	 * Runs the checks in order and stops at the first failure with one toast. Every field must
	 * pass Tools.validateLoginPassWord, new and repeat must match, and old must differ. Returns
	 * true only when all pass.
	 */
	private boolean checkUserInput() {
		boolean isValidate = false;
		if (!Tools.validateLoginPassWord(et_alter_originpwd.getText().toString().trim())) {
			showToast("请输入包含英文字母与数字的原始密码");
		} else if (!Tools.validateLoginPassWord(et_alter_newpwd.getText().toString().trim())) {
			showToast("请输入包含英文字母与数字的新密码");
		} else if (!Tools.validateLoginPassWord(et_alter_renewpwd.getText().toString().trim())) {
			showToast("请输入包含英文字母与数字的确认新密码");
		} else if (!et_alter_newpwd.getText().toString().trim().equals(et_alter_renewpwd.getText().toString().trim())) {
			showToast("两次输入的新密码不一致!");
		} else if (et_alter_originpwd.getText().toString().trim().equals(et_alter_renewpwd.getText().toString().trim())) {
			showToast("原始密码不能与新密码不能设置为相同!");
		}else {
			isValidate = true;
		}
		return isValidate;
	}
}
