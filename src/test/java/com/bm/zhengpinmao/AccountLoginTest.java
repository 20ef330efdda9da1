/*
 * Tests log-in from the mine tab of a visitor's main screen. Results are read from the saved
 * preferences, the relaunched mine tab and a fresh log-in screen that must come back filled in.
 * Third-party tests use Platform.setTestUser to decide which platform account an authorisation
 * returns. An unknown id is sent to registration with the platform user attached; a known id logs
 * straight in. The id registered in one step is known on the next tap.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.UserLoginActivity;
import com.bm.zhengpinmao.activity.UserRegisterActivity;
import com.bm.zhengpinmao.bean.ThirdPartUser;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Log in by phone and password from the mine tab, remembering the password; third-party log-in. */
public class AccountLoginTest extends AccountTestBase {

	/** The log-in screen as the mine tab opens it for a visitor. */
	private static UserLoginActivity openLogin() {
		// Launched with no intent and no saved user, so the mine tab shows the visitor's log-in
		// entry.
		MainActivity main = launch(null);
		mineTab(main).findViewById(R.id.tv_ucenter_login).performClick();
		return Robolectric.buildActivity(UserLoginActivity.class, started(main, UserLoginActivity.class)).setup().get();
	}

	@Test
	public void logsInRemembersPasswordAndMineTabShowsMember() {
		UserLoginActivity login = openLogin();
		type(login, R.id.edt_login_username, "13800000001");
		type(login, R.id.edt_login_password, "abc12345");
		// Ticks remember-password; the fresh screen built later must come up filled in.
		click(login, R.id.cb_rm_password);
		click(login, R.id.btn_login);
		waitForToast("登录成功");

		assertEquals("1", prefs().getUserID());
		assertEquals("小明", prefs().getUserNickName());
		assertTrue(login.isFinishing());
		// The main screen is relaunched from the intent that the log-in screen started.
		View mine = mineTab(launch(started(login, MainActivity.class)));
		assertEquals(View.VISIBLE, mine.findViewById(R.id.tv_ucenter_nickname).getVisibility());
		assertEquals("小明", ((TextView) mine.findViewById(R.id.tv_ucenter_nickname)).getText().toString());
		assertEquals(View.GONE, mine.findViewById(R.id.ll_ucenter_userstyle).getVisibility());

		// the next log-in screen comes filled in
		UserLoginActivity again = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		// Built with no intent, so everything shown here comes from what the earlier log-in saved.
		assertTrue(((CheckBox) again.findViewById(R.id.cb_rm_password)).isChecked());
		assertEquals("13800000001", ((EditText) again.findViewById(R.id.edt_login_username)).getText().toString());
		assertEquals("abc12345", ((EditText) again.findViewById(R.id.edt_login_password)).getText().toString());
	}

	@Test
	public void refusesBadInputWrongPasswordBannedMemberAndServerFailure() {
		UserLoginActivity login = openLogin();
		click(login, R.id.btn_login);
		// Empty fields and a too-short password are refused with a toast before any request.
		assertEquals("输入格式不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.edt_login_username, "13800000001");
		type(login, R.id.edt_login_password, "abc");
		click(login, R.id.btn_login);
		assertEquals("请输入正确的密码格式", ShadowToast.getTextOfLatestToast());

		type(login, R.id.edt_login_password, "wrong123");
		click(login, R.id.btn_login);
		waitForToast("手机号或密码错误，请重新输入");
		// The second seed member is banned; the server refuses it even with the right password.
		type(login, R.id.edt_login_username, "13800000002");
		type(login, R.id.edt_login_password, "abc12345");
		click(login, R.id.btn_login);
		waitForToast("当前用户已被禁止登录");

		backend.fail("login");
		type(login, R.id.edt_login_username, "13800000001");
		click(login, R.id.btn_login);
		// The loading dialog is up while the failing request runs; the toast is checked only after
		// it closes.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
		assertEquals("出错了，请稍后再试", ShadowToast.getTextOfLatestToast());
		// An empty user id means nothing was saved.
		assertEquals("", prefs().getUserID());
		assertFalse(login.isFinishing());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void thirdPartyLogInKnownIdLogsInUnknownIdRegistersAndIsKnownNextTime() {
		UserLoginActivity login = openLogin();
		click(login, R.id.ll_login_QQ); // not authorised: nothing happens
		waitFor(() -> true);
		assertNull(shadowOf(login).getNextStartedActivity());
		click(login, R.id.ll_login_weixin);
		// No Wechat test user is set yet, so the app reports that the client is missing.
		waitForToast("请安装微信客户端");

		Platform.setTestUser(Wechat.NAME, "wx_new", "微信用户", backend.rootUrl() + "/img/wx_new.png");
		click(login, R.id.ll_login_weixin);
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		Intent register = started(login, UserRegisterActivity.class);
		assertTrue(register.getBooleanExtra("isThridPart", false));
		assertEquals(3, register.getIntExtra("action", -1));
		assertEquals("wx_new", ((ThirdPartUser) register.getSerializableExtra("userinfo")).userId);
		// Nothing is saved until registration completes.
		assertEquals("", prefs().getUserID());

		UserRegisterActivity reg = Robolectric.buildActivity(UserRegisterActivity.class, register).setup().get();
		type(reg, R.id.user_register_cellphone, "13900000006");
		clickAndWait(reg, R.id.btn_userRegister_getCode, "obtainVCode");
		type(reg, R.id.user_register_validate, backend.store().vcodes.get("13900000006").code);
		// Registering through the third-party path creates a phone member linked to wx_new and
		// logs it in.
		clickAndWait(reg, R.id.btn_register2_confirm, "thirdLogin");
		String id = String.valueOf(member("13900000006").id);
		assertEquals(id, prefs().getUserID());
		// Clears the saved log-in so the QQ step starts as a visitor.
		prefs().deletePersonalInfo();

		// qq_10001 already belongs to member 1, as the next assertions show.
		Platform.setTestUser(QQ.NAME, "qq_10001", "小明", null);
		click(login, R.id.ll_login_QQ);
		waitForToast("登录成功");
		assertEquals("1", prefs().getUserID());
		assertEquals("qq_10001", prefs().getThirdId());
		started(login, MainActivity.class);
		assertTrue(login.isFinishing());

		click(login, R.id.ll_login_weixin);
		// wx_new is now known, so the same tap logs in as the member registered above.
		waitFor(() -> id.equals(prefs().getUserID()));
	}
}
