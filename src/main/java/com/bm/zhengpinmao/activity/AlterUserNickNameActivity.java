/*
 * Lets the signed-in user change the nickname. The field starts with the stored nickname, and
 * confirm checks connectivity and the format before posting the trimmed name with the user id. A
 * success answer shows a dialog whose OK button saves the new nickname locally and closes the
 * screen, while other answers show a toast.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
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
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.NavigationBar;

import java.util.HashMap;
import com.bm.zhengpinmao.utils.constant.Urls;

public class AlterUserNickNameActivity extends BaseActivity implements View.OnClickListener{

	private NavigationBar nvBar;
	private EditText et_ucenter_alternickname;
	private Button btn_alter_nickname_confirm;
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_nickname);
		findViews();
		init();
		addListeners();
	}
	
	/**
	 * 传到后台修改昵称
	 * @param nickName
	 */
	private void alterNickName(String nickName) {
		String url = Urls.GET_UPDATEMEMBER_URL;
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", SharedPreferencesHelper.getInstance(this).getUserID());
		params.put("name", nickName);
		// Each request gets fresh listener objects from the two factory methods below; both
		// dismiss the loading dialog shown in onClick.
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
				if (response.status.equals("1")) {
					CommonDialog  dialog = new CommonDialog( AlterUserNickNameActivity.this, "提示", "昵称修改成功", 1);
					dialog.show();
					dialog.setPositiveListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Saves the field's current untrimmed text, read when OK is tapped,
							// not the trimmed value that was posted.
							SharedPreferencesHelper.getInstance(AlterUserNickNameActivity.this).setUserNickName(et_ucenter_alternickname.getText().toString());
							finish();
						}
					});
				} else {
					ToastMgr.display("修改失败", 2);
				}
			}
		};
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_alter_nickname_confirm:
			// Connectivity is checked before validation, so users without a connection see the
			// network toast even with an invalid name.
			if (HttpConnectionUtil.CheckInternetConn(this)) {
				if (checkUserInput()) {
					loadingDialog.show();
					alterNickName(et_ucenter_alternickname.getText().toString().trim());
				}
			}else {
				ToastMgr.display("本地网络连接有误，请检查本地网络连接", 2);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void findViews() {
		nvBar = (NavigationBar) findViewById(R.id.navbar);
		et_ucenter_alternickname = (EditText) findViewById(R.id.et_ucenter_alternickname);
		btn_alter_nickname_confirm = (Button) findViewById(R.id.btn_alter_nickname_confirm);
	}

	@Override
	public void init() {
		nvBar.setTitle("昵称");
		intent = getIntent();
		et_ucenter_alternickname.setText(SharedPreferencesHelper.getInstance(this).getUserNickName());
		// loadingDialog comes from BaseActivity; its message is set once here and the dialog is
		// shown on each confirm.
		loadingDialog.setMessage("昵称修改中...");
	}

	@Override
	public void addListeners() {
		btn_alter_nickname_confirm.setOnClickListener(this);
	}

	/**
	 * 检查用户输入的信息是否符合规范
	 * @return
	 */
	private boolean checkUserInput() {
		// Returns false and shows a toast when the trimmed name fails Tools.validateUserName;
		// whether an empty field passes is decided by that method alone.
		boolean result = true;
		if (!Tools.validateUserName(et_ucenter_alternickname.getText().toString().trim())) {
			showToast("请输入正确的昵称格式");
			result = false;
		}
		return result;
	}
}
