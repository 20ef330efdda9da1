/*
 * Lets the user add a new receiving address, or edit or delete one passed in the "ReceiveAddress"
 * extra. init reads the extras, and setData picks the mode: an address with a positive id means
 * edit mode and shows the delete buttons, anything else stays in add mode. The submit button runs
 * checkInputInfo, which either reports the first failing rule in the shared dialog or calls
 * submit. The area row opens a CityPickerDialog whose choice fills tv_city and selectedId. A
 * successful add, edit or delete sets RESULT_OK and finishes, so the caller can reload.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.ReceiveAddress;
import com.bm.zhengpinmao.bean.TCity;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.CityCreator;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.CityPickerDialog;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.NavigationBar;

import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.bm.zhengpinmao.utils.constant.Urls;

public class AddAddressActivity extends BaseActivity implements View.OnClickListener,CityPickerDialog.onAddressSelectedListener,CityCreator.OnCityLoadedListener{
	private NavigationBar navbar;
	private EditText et_add_name,et_add_tel,et_add_post,et_add_add;
	private RelativeLayout rl_add_add;
	private TextView tv_city;
	private Button btn_submit;
	private CommonDialog dialog;
	private CityPickerDialog cityPicker;
	private ReceiveAddress address;
	/**
	 * Read from the "isFromOrder" extra; when true, a successful add also opens AddressActivity
	 * before this screen finishes.
	 */
	private boolean isFromOrder = false;
	/**
	 * Stays true unless setData found an existing address; it selects ADD_ADDRESS or ALTER_ADDRESS
	 * and the success toast.
	 */
	private boolean isAddAction = true;
	/**
	 * Area id picked in this session; 0 means no pick yet, and submit then falls back to the
	 * areaId of the address being edited.
	 */
	private int selectedId = 0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_address);
		
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navbar=(NavigationBar) findViewById(R.id.navbar);
		et_add_name=(EditText) findViewById(R.id.et_add_name);
		et_add_tel=(EditText) findViewById(R.id.et_add_tel);
		et_add_post=(EditText) findViewById(R.id.et_add_post);
		et_add_add=(EditText) findViewById(R.id.et_add_add);
		rl_add_add=(RelativeLayout) findViewById(R.id.rl_add_add);
		btn_submit=(Button) findViewById(R.id.btn_submit);
		tv_city=(TextView) findViewById(R.id.tv_city);
	}

	@Override
	public void init() {
		navbar.setTitle("");
		// One dialog, created with type 1, is reused for every validation message; checkInputInfo
		// only changes its text.
		dialog=new CommonDialog(this, "提示", "", 1);
		address=(ReceiveAddress) getIntent().getSerializableExtra("ReceiveAddress");
		isFromOrder=getIntent().getBooleanExtra("isFromOrder", false);
		setData();
	}
	
	private void setData(){
		// Edit mode needs both a non-null address and id > 0, so an address with id 0 is treated
		// as new.
		if(address!=null&&address.id>0){
			isAddAction=false;
			navbar.showDeleteButtons(this);
			
			et_add_name.setText(address.receiveName);
			et_add_tel.setText(address.receivePhone);
			et_add_post.setText(address.postalCode);
			et_add_add.setText(address.receiveAddress);
			tv_city.setText(address.areaName);
		}else{
			isAddAction=true;
		}
	}
	

	@Override
	public void addListeners() {
		btn_submit.setOnClickListener(this);
		rl_add_add.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_add_add:
			// The picker is built and the city data requested only on the first tap, with this
			// activity as both listeners; later taps just show it again.
			if(cityPicker==null){
				cityPicker=new CityPickerDialog(this);
				cityPicker.setonAddressSelectedListener(this);
				CityCreator.getCityMaps(this, this);
			}
			cityPicker.show();
			break;
		case R.id.btn_submit:
			String name=et_add_name.getText().toString().trim();
			String tel=et_add_tel.getText().toString().trim();
			String post=et_add_post.getText().toString().trim();
			String city=tv_city.getText().toString().trim();
			String add_detail=et_add_add.getText().toString().trim();
			
			checkInputInfo(name,tel,post,city,add_detail);
			break;
		case R.id.iv_address_delete:
			showDialog();
			break;
		}
	}
	
	private void showDialog(){
		final CommonDialog dialog=new CommonDialog(this, "提示", "确认是否删除", 2);
		dialog.show();
		dialog.setPositiveListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				delAddress();
			}
		});
	}
	
	/**
	 * Runs only after the delete confirmation and reads address.id, which setData checked was
	 * positive before it showed the delete buttons.
	 */
	private void delAddress() {
		loadingDialog.show();
		
		HashMap<String, String> params = new HashMap<String, String>();
		
		params.put("memberId", SharedPreferencesHelper.getInstance(this).getUserID());
		params.put("receiveId", address.id+"");
		
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(Urls.DEL_ADDRESS, params,
				BaseData.class, null,
				getDelListener(), getErrListener());
	}
	
	private Response.Listener<BaseData> getDelListener(){
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData data) {
				loadingDialog.dismiss();
				// Any status other than "1" closes the loading dialog and leaves the screen open
				// without a message.
				if (data.status.equals("1")) {
					setResult(RESULT_OK);
					finish();
					ToastMgr.display("删除成功", 2);
					return;
				} 
			}
		};
	}
	
	/**
	 * Rules run in a fixed order and only the first failure is shown: empty mobile, name, postal
	 * code, area and detail, then mobile format, then postal code length. For example, an empty
	 * name together with a bad mobile reports only the missing name.
	 */
	private void checkInputInfo(String name,String mobile,String post,String city,String address){
		if(isEmpty(mobile)){
			dialog.show();
			dialog.setMsg("请输入手机号");
		}
		else if(isEmpty(name)){
			dialog.show();
			dialog.setMsg("请输入收件人姓名");
		}
		else if(isEmpty(post)){
			dialog.show();
			dialog.setMsg("请输入邮政编码");
		}else if(isEmpty(city)){
			dialog.show();
			dialog.setMsg("请选择省市区");
		}
		else if(isEmpty(address)){
			dialog.show();
			dialog.setMsg("请输入详细地址");
		}
		else if (!isMobile(mobile)){
			dialog.show();
			dialog.setMsg("手机号为11位有效数字");
		}
		else if(post.length()!=6){
			dialog.show();
			dialog.setMsg("邮政编码为6位有效数字");
		}
		else{
			submit(name,mobile,post,city,address);
		}
	}


	private void submit(String name,String mobile,String post, String city,String address) {
		loadingDialog.show();
		
		HashMap<String, String> params = new HashMap<String, String>();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		
		params.put("receiveName", name);
		params.put("receivePhone", mobile);
		params.put("postalCode", post);
		// Sends the new pick if there is one, otherwise the stored area; e.g. selectedId 0 with
		// address.areaId 310 sends "310".
		params.put("areaId", selectedId==0?this.address.areaId+"":selectedId+"");
		params.put("receiveAddress", address);
		// 如果为新增
		if(isAddAction){
			// New addresses are tied to the logged-in member, while edits are identified by the
			// address id.
			params.put("memberId", SharedPreferencesHelper.getInstance(this).getUserID());
			request.HttpVolleyRequestPost(Urls.ADD_ADDRESS,
					params, BaseData.class,
					null, getListener(), getErrListener());
		}else{
			params.put("id", this.address.id+"");
			request.HttpVolleyRequestPost(Urls.ALTER_ADDRESS,
					params, BaseData.class,
					null, getListener(), getErrListener());
		}
		System.out.println(params.toString());
	}
	
	private Response.Listener<BaseData> getListener(){
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData data) {
				loadingDialog.dismiss();
				if (data.status.equals("1")) {
					if(isAddAction){
						ToastMgr.display("新增成功", 2);
						// When opened from the order flow, the address list is started before this
						// screen finishes, so the user lands on the list.
						if(isFromOrder){
							startActivity(new Intent(getApplicationContext(), AddressActivity.class));
						}
					}else{
						ToastMgr.display("修改成功", 2);
					}
					setResult(RESULT_OK);
					finish();
					return;
				} 
			}
		};
	}
	
	private Response.ErrorListener getErrListener(){
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadingDialog.dismiss();
			}
		};
	}

	public static boolean isMobile(String mobile) {
		// Whole-string match: an optional prefix 0, 86 or 17951, one of the listed three-digit
		// starts, then eight digits; "13812345678" and "8613812345678" match, "12345678901" does
		// not.
		Pattern p = Pattern.compile("^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");
		Matcher m = p.matcher(mobile);
		return m.matches();
	}
	public static boolean isEmpty(String str) {
		// Null and zero length count as empty; callers pass trimmed text, so input of only spaces
		// is empty too.
		return str==null || str.length()<=0 ? true : false;
	}

	@Override
	public void onAddressSelected(int areaId,String address) {
		tv_city.setText(address);
		selectedId=areaId;
	}

	@Override
	public void onCityLoaded(final List<TCity> cities) {
		mHandler.post(new Runnable() {
			
			@Override
			public void run() {
				cityPicker.setData(cities);
				cityPicker.onLoadingCompleted();
			}
		});
	}

}
