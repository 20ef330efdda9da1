/*
 * Lets the logged-in user change their email. The confirm button checks connectivity and input,
 * shows the loading dialog, then posts the stored user id and the new address to the member-update
 * URL. Both callbacks dismiss the dialog. On success the field is cleared and a confirmation
 * dialog is shown; any other status shows a failure toast.
 */
package com.bm.zhengpinmao.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.http.HttpConnectionUtil;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.NavigationBar;

import java.util.HashMap;
import com.bm.zhengpinmao.utils.constant.Urls;

public class AlterEmailActivity extends BaseActivity implements View.OnClickListener {

	private NavigationBar nvBar;
	private EditText et_alter_emailaddress;
	private Button btn_alter_email_confirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_alter_emailaddress);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		nvBar = (NavigationBar) findViewById(R.id.navbar);
		et_alter_emailaddress = (EditText) findViewById(R.id.et_alter_emailaddress);
		btn_alter_email_confirm = (Button) findViewById(R.id.btn_alter_email_confirm);
	}

	@Override
	public void init() {
		nvBar.setTitle("邮箱");
		// The message is set once here, so every later show() in onClick displays it.
		loadingDialog.setMessage("邮箱修改中...");
	}

	@Override
	public void addListeners() {
		nvBar.setOnClickListener(this);
		btn_alter_email_confirm.setOnClickListener(this);
	}

	private void alterEmailAddress(String email) {
		String url = Urls.GET_UPDATEMEMBER_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		// The user id comes from the stored preferences rather than from this screen.
		params.put("id", SharedPreferencesHelper.getInstance(this).getUserID());
		params.put("email", email);
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(url, params, BaseData.class, null, successListenr(), errorListener());
	}

	private Response.ErrorListener errorListener() {
		return new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
			}
		};
	}

	private Response.Listener<BaseData> successListenr() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				loadingDialog.dismiss();
				// Only status "1" counts as success.
				if(response.status.equals("1")){
					et_alter_emailaddress.setText("");
					CommonDialog dialog = new CommonDialog(AlterEmailActivity.this, 
							"提示", "邮箱修改成功",1);
					dialog.show();
				}else{
					showToast("修改失败");
				}
			}
		};
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.btn_alter_email_confirm:
			// Connectivity is checked before the input, so the no-internet toast appears even when
			// the address is invalid.
			if (HttpConnectionUtil.CheckInternetConn(this)) {
				if (checkUserInput()) {
					// The dialog is shown only after validation passes, so each show is matched by
					// a dismiss in one of the two listeners.
					loadingDialog.show();
					alterEmailAddress(et_alter_emailaddress.getText().toString());
				}
			}else {
				showToast(getResources().getString(R.string.general_no_internet));
			}

			break;
		}
	}

	/**
	 * Returns true only for a non-empty trimmed address that Tools.validateEmail accepts.
	 * Otherwise it shows one toast, naming the first problem it finds.
	 */
	private boolean checkUserInput() {
		boolean valid = false;
		if(Tools.isNull(et_alter_emailaddress.getText().toString().trim())){
			showToast("请输入邮箱地址！");
		} else if(!Tools.validateEmail(et_alter_emailaddress.getText().toString().trim())){
			showToast("请输入正确的邮箱格式");
		}else {
			valid = true;
		}
		return valid;
	}
}
