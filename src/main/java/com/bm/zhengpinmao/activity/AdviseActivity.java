/*
 * Collects an email and a suggestion and posts them to ADVISE. The submit button runs
 * checkInputInfo, which shows a toast for the first failing rule or calls submit. The listener and
 * errListener fields handle the reply and close the LoadingDialog that init creates.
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
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.views.NavigationBar;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.bm.zhengpinmao.utils.constant.Urls;

public class AdviseActivity extends BaseActivity implements View.OnClickListener{
	private NavigationBar navbar;
	private EditText et_email,et_advise;
	private Button btn_submit;
	private LoadingDialog dialog;
	/**
	 * Finishes only on status "1"; otherwise the screen stays with the text intact for a retry,
	 * and the dialog is closed in both cases.
	 */
	private Response.Listener<BaseData> listener=new Response.Listener<BaseData>() {

		@Override
		public void onResponse(BaseData data) {
			if(data.status.equals("1")){
				ToastMgr.display("提交成功", 2);
				finish();
			}
			else{
				ToastMgr.display("提交失败", 2);
			}
			dialog.dismiss();
		}
	};
	private Response.ErrorListener errListener=new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError err) {
			dialog.dismiss();
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_advise);
		
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navbar=(NavigationBar) findViewById(R.id.navbar);
		et_email=(EditText) findViewById(R.id.et_email);
		et_advise=(EditText) findViewById(R.id.et_advise);
		btn_submit=(Button) findViewById(R.id.btn_submit);
	}

	@Override
	public void init() {
		navbar.setTitle(R.string.advise);
		dialog=new LoadingDialog(this);
	}

	@Override
	public void addListeners() {
		btn_submit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		checkInputInfo();
	}
	
	/**
	 * Checks run in order: empty email, email format, empty suggestion, then suggestion length,
	 * where 200 characters pass and 201 fail.
	 */
	private void checkInputInfo(){
		String email=et_email.getText().toString().trim();
		String advise=et_advise.getText().toString().trim();
		if(email==null||"".equals(email)){
			ToastMgr.display("请填写邮箱", 2);
		}
		else if (!isEmail(email)) {
			ToastMgr.display("请填写正确的邮箱地址", 2);
		}
		else if(advise==null||"".equals(advise)){
			ToastMgr.display("请填写您的建议", 2);
		}
		else if(advise.length()>200){
			ToastMgr.display("建议在200以内", 2);
		}
		else {
			submit(email, advise);
		}
	}
	
	private void submit(String email,String advise){
		dialog.show();
		HashMap<String, String> params=new HashMap<String, String>();
		params.put("memberid", SharedPreferencesHelper.getInstance(this).getUserID());
		params.put("email", email);
		params.put("content", advise);
		HttpVolleyRequest<BaseData> request=new HttpVolleyRequest<BaseData>(this, false);
		request.HttpVolleyRequestPost(Urls.ADVISE, params, BaseData.class, null, listener, errListener);
	}
	
	public boolean isEmail(String email){	
		Pattern p = Pattern.compile("^([a-z0-9A-Z]+[-|\\.]?)+[a-z0-9A-Z]@([a-z0-9A-Z]+(-[a-z0-9A-Z]+)?\\.)+[a-zA-Z]{2,}$");	     
		Matcher m = p.matcher(email);		     
		return m.matches();	
	}
	

}
