/*
 * Lists the member's receiving addresses and lets the user add, edit or delete one. init fetches
 * the list from GET_ADDRESS; the response appends to addresses and builds a new AddressAdapter,
 * whose selected index drives edit and delete. Add and edit open AddAddressActivity for a result,
 * and RESULT_OK clears the list and fetches it again. On destroy the current choice is broadcast
 * as "com.bm.zhengpinmao.ADDRESS_RECEIVER" for another screen to pick up.
 */
package com.bm.zhengpinmao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.adapter.AddressAdapter;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.Page;
import com.bm.zhengpinmao.bean.ReceiveAddress;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.NavigationBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import com.bm.zhengpinmao.utils.constant.Urls;

public class AddressActivity extends BaseActivity implements View.OnClickListener {
	private Context mContext = this;
	private TextView tv_add, tv_no_address;
	private ListView lv_address;
	private CommonDialog dialog;
	private AddressAdapter adapter;
	private List<ReceiveAddress> addresses = new ArrayList<ReceiveAddress>();
	/**
	 * Supplies pageSize and pageNo for the single list request; no later page is ever requested.
	 */
	private Page page = new Page(0, 1, Integer.MAX_VALUE, 0);
	private NavigationBar navbar;
	/**
	 * Index in addresses of the adapter's selected row, or -1 for none; it is refreshed at the
	 * start of every click.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_addresses);

		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navbar = (NavigationBar) findViewById(R.id.navbar);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_no_address = (TextView) findViewById(R.id.tv_no_address);
		lv_address = (ListView) findViewById(R.id.lv_address);
	}

	@Override
	public void init() {
		navbar.setTitle("");
		// showAddressButtons is given this activity as its listener, so the navbar's delete and
		// alter clicks also arrive in onClick.
		navbar.showAddressButtons(this, this);
		getData();
	}

	@Override
	public void addListeners() {
		tv_add.setOnClickListener(this);
	}

	private void getData() {
		loadingDialog.show();

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("memberId", SharedPreferencesHelper.getInstance(this)
				.getUserID());
		params.put("pageSize", page.pageSize + "");
		params.put("pageNo", page.pageNo + "");

		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>();
		request.HttpVolleyRequestPost(
				Urls.GET_ADDRESS, params,
				BaseData.class, null, getListener(), getErrListener());
	}

	private Response.Listener<BaseData> getListener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData data) {
				loadingDialog.dismiss();
				if (data.status.equals("1")) {
					if (data.data.shopAddressList != null
							&& data.data.shopAddressList.size() > 0) {
						// addAll appends, so the list must be cleared before a reload or entries
						// appear twice; onActivityResult does that.
						addresses.addAll(data.data.shopAddressList);
						tv_no_address.setVisibility(View.GONE);
						adapter = new AddressAdapter(mContext, addresses);
						lv_address.setAdapter(adapter);
					} else {
						tv_no_address.setVisibility(View.VISIBLE);
					}

					return;
				}
			}
		};
	}

	private Response.ErrorListener getErrListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError arg0) {
				loadingDialog.dismiss();
				ToastMgr.display(getResources().getString(R.string.general_no_internet), 2);
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Read before the switch so that delete and alter act on the row selected when the tap
		// happened.
		if (adapter != null) {
			position = adapter.getSelected();
		}
		switch (v.getId()) {
		case R.id.tv_add:
			Intent intent = new Intent(this, AddAddressActivity.class);
			startActivityForResult(intent, 1);
			break;
		case R.id.iv_address_delete:
			if (position == -1) {
				ToastMgr.display("请选择一个地址", 2);
				return;
			}
			if (dialog == null) {
				dialog = new CommonDialog(this, "提示", "是否确认删除?", 2);
			}
			dialog.show();
			dialog.setPositiveListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					dialog.dismiss();
					// Reads the position field when confirm is tapped, not a value captured when
					// the dialog opened.
					delAddress(position);
				}
			});
			break;
		case R.id.tv_address_alter:
			if (position == -1) {
				ToastMgr.display("请选择一个地址", 2);
				return;
			}
			Intent intent2 = new Intent(this, AddAddressActivity.class);
			intent2.putExtra("ReceiveAddress", addresses.get(position));
			startActivityForResult(intent2, 1);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onDestroy() {
		Intent intent=new Intent("com.bm.zhengpinmao.ADDRESS_RECEIVER");
		// Empty list: the extra is a placeholder with id -1. A selected row replaces it. A
		// non-empty list with no selection sends no extra.
		if(addresses.size()<=0){
			ReceiveAddress address = new ReceiveAddress();
			address.id=-1;
			intent.putExtra("SELECTED_ADDRESS", address);
		}
		if(adapter!=null&&adapter.getSelected()>=0)
			intent.putExtra("SELECTED_ADDRESS", addresses.get(adapter.getSelected()));
		sendBroadcast(intent);
		super.onDestroy();
	}
	
	private void delAddress(int position) {
		loadingDialog.show();

		HashMap<String, String> params = new HashMap<String, String>();

		params.put("memberId", SharedPreferencesHelper.getInstance(this)
				.getUserID());
		params.put("receiveId", addresses.get(position).id + "");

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
				if (data.status.equals("1")) {
					// Removes the adapter's current selection rather than the index given to
					// delAddress, then clears the selection so position is -1 on the next tap.
					addresses.remove(adapter.getSelected());
					adapter.setSelected(-1);
					ToastMgr.display("删除成功", 2);
					if (addresses.size() <= 0) {
						tv_no_address.setVisibility(View.VISIBLE);
					}
					return;
				} 
			}
		};
	}

	@Override
	protected void onActivityResult(int arg0, int resultCode, Intent arg2) {
		// Any other result, such as backing out of AddAddressActivity, leaves the list as it is.
		if (resultCode == RESULT_OK) {
			addresses.clear();
			if (adapter != null) {
				adapter.setSelected(-1);
			}
			getData();
		}
	}
	
}
