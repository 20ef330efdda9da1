/*
 * Shows the member's nickname and phone number from SharedPreferencesHelper and opens separate
 * editor screens for the nickname, email and login password. The text is filled in onStart rather
 * than init, so values changed in those editors appear when the user returns.
 */
package com.bm.zhengpinmao.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.NavigationBar;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener {

	private NavigationBar nvbar;
	private TextView tv_ucenter_personal_nickname, tv_ucenter_personal_nicktxt;
	private TextView tv_ucenter_personal_cellphone, tv_ucenter_personal_celltxt;
	private TextView tv_ucenter_personal_email,
			tv_ucenter_personal_loginpwd;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_personalinfo);

		findViews();
		init();
		addListeners();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each case opens its editor without waiting for a result; onStart reloads the stored
		// values afterwards.
		case R.id.tv_ucenter_personal_nickname: {
			Intent intent = new Intent(UserInfoActivity.this,
					AlterUserNickNameActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.tv_ucenter_personal_email: {
			Intent intent = new Intent(UserInfoActivity.this,
					AlterEmailActivity.class);
			startActivity(intent);
		}
			break;
		case R.id.tv_ucenter_personal_loginpwd: {
			Intent intent = new Intent(UserInfoActivity.this,
					AlterUserPwdActivity.class);
			startActivity(intent);
		}
			break;
		}
	}

	@Override
	public void findViews() {
		nvbar = (NavigationBar) findViewById(R.id.navbar);
		tv_ucenter_personal_nickname = (TextView) findViewById(R.id.tv_ucenter_personal_nickname);
		tv_ucenter_personal_nicktxt = (TextView) findViewById(R.id.tv_ucenter_personal_nicktxt);
		tv_ucenter_personal_cellphone = (TextView) findViewById(R.id.tv_ucenter_personal_cellphone);
		tv_ucenter_personal_celltxt = (TextView) findViewById(R.id.tv_ucenter_personal_celltxt);
		tv_ucenter_personal_email = (TextView) findViewById(R.id.tv_ucenter_personal_email);
		tv_ucenter_personal_loginpwd = (TextView) findViewById(R.id.tv_ucenter_personal_loginpwd);
	}

	@Override
	public void init() {
		nvbar.setTitle("个人信息");
		// When Tools.isNull rejects the stored third-party id, the login-password row is hidden
		// and so cannot be tapped.
		if (!Tools.isNull(SharedPreferencesHelper.getInstance(this)
				.getThirdId())) {
			tv_ucenter_personal_loginpwd.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onStart() {
		// Reloaded on every start, including the return from AlterUserNickNameActivity, so the
		// nickname and phone shown follow the stored values.
		tv_ucenter_personal_nicktxt
				.setText(SharedPreferencesHelper.getInstance(this)
						.getUserNickName());
		tv_ucenter_personal_celltxt
				.setText(SharedPreferencesHelper.getInstance(this)
						.getUserPhone());

		super.onStart();
	}

	@Override
	public void addListeners() {
		// All four rows share this activity's onClick, which picks the screen to open by view id.
		tv_ucenter_personal_nickname.setOnClickListener(this);
		tv_ucenter_personal_cellphone.setOnClickListener(this);
		tv_ucenter_personal_email.setOnClickListener(this);
		tv_ucenter_personal_loginpwd.setOnClickListener(this);

	}
}
