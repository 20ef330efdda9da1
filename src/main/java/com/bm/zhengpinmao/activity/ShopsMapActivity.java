/*
 * Hosts a map page for a single shop and passes the BusinessMan from the starting intent on to a
 * new MapsFragment as its arguments.
 */
package com.bm.zhengpinmao.activity;

import android.os.Bundle;
import android.view.View;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BusinessMan;
import com.bm.zhengpinmao.fragment.MapsFragment;
import com.bm.zhengpinmao.views.NavigationBar;

public class ShopsMapActivity extends BaseActivity implements View.OnClickListener {
 
	private MapsFragment mapsFragment;
	private NavigationBar nvbar;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shopsmap);

		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		nvbar = (NavigationBar) findViewById(R.id.navbar);
	}

	@Override
	public void init() {
		nvbar.setTitle("");
		// The intent must carry a BusinessMan under "mBusiness"; the prints below read its fields
		// directly, so a missing extra throws.
		BusinessMan bussBusinessMan = (BusinessMan) getIntent().getSerializableExtra("mBusiness");
		System.out.println("纬度:"+bussBusinessMan.latitude);
		System.out.println("经度:"+bussBusinessMan.longitude);
		mapsFragment = new MapsFragment();
		Bundle bundle = new Bundle();
		// The fragment reads the shop back under the same key.
		bundle.putSerializable("mBusiness", bussBusinessMan);
		mapsFragment.setArguments(bundle);
	}

	@Override
	public void addListeners() {

	}

	@Override
	public void onClick(View view) {

	}
}
