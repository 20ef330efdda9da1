/*
 * Tests the reset-password flow by building each screen with Robolectric from the intent the
 * previous screen started, instead of real navigation. Verification codes are read from the
 * backend's store, so no SMS is needed. The first test goes from log-in through the phone check to
 * the new password and then proves the old password fails. The second test covers each refusal and
 * ends by checking the seed password is untouched.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.bm.zhengpinmao.activity.FindPassWordActivity;
import com.bm.zhengpinmao.activity.FindPassWordConfirmActivity;
import com.bm.zhengpinmao.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Find password by an SMS code, set a new one; the old one stops working. */
public class AccountFindPasswordTest extends AccountTestBase {

	/**
	 * Follows the forgot-password link on a fresh log-in screen and builds the screen it started.
	 */
	private static FindPassWordActivity openFindPassword() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(login, R.id.user_login_forget_pwd);
		return Robolectric.buildActivity(FindPassWordActivity.class, started(login, FindPassWordActivity.class)).setup().get();
	}

	/**
	 * Returns the latest toast text, so callers compare log-in outcomes by message.
	 */
	private static String logIn(String phone, String password) {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.edt_login_username, phone);
		type(login, R.id.edt_login_password, password);
		clickAndWait(login, R.id.btn_login, "login");
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void resetsPasswordWithSmsCode() {
		FindPassWordActivity find = openFindPassword();
		type(find, R.id.edt_findpwd_cellphone, "13800000001");
		clickAndWait(find, R.id.btn_findpwd_getCode, "obtainVCode");
		// The code issued for this phone by the obtainVCode request just made.
		type(find, R.id.edt_findpwd_validate, backend.store().vcodes.get("13800000001").code);
		clickAndWait(find, R.id.btn_findpwd_nextstep, "checkVCode");
		assertEquals("手机验证成功", ShadowToast.getTextOfLatestToast());
		Intent next = started(find, FindPassWordConfirmActivity.class);
		assertEquals("13800000001", next.getStringExtra("phone"));

		FindPassWordConfirmActivity confirm = Robolectric.buildActivity(FindPassWordConfirmActivity.class, next).setup().get();
		type(confirm, R.id.edt_findpwd2_pwd, "newpass99");
		type(confirm, R.id.edt_findpwd2_repwd, "newpass99");
		clickAndWait(confirm, R.id.btn_findpwd2_confirm, "findPassword");
		assertEquals("密码修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("newpass99", member("13800000001").password);
		started(confirm, UserLoginActivity.class);
		// Confirming finishes the find-password screen as well as itself.
		assertTrue(confirm.isFinishing() && find.isFinishing());

		// The seed password no longer works after the reset.
		assertEquals("手机号或密码错误，请重新输入", logIn("13800000001", "abc12345"));
		assertEquals("登录成功", logIn("13800000001", "newpass99"));
	}

	@Test
	public void refusesUnknownPhoneBadCodeMismatchAndServerFailure() {
		FindPassWordActivity find = openFindPassword();
		type(find, R.id.edt_findpwd_cellphone, "13912345678");
		clickAndWait(find, R.id.btn_findpwd_getCode, "obtainVCode");
		// An unknown phone gets a message instead of a code.
		assertEquals("当前手机号不存在 无法找回", ShadowToast.getTextOfLatestToast());

		FindPassWordActivity again = openFindPassword();
		type(again, R.id.edt_findpwd_cellphone, "13800000001");
		clickAndWait(again, R.id.btn_findpwd_getCode, "obtainVCode");
		String code = backend.store().vcodes.get("13800000001").code;
		// The empty-code and wrong-code checks are expected without a request, so a plain click is
		// enough.
		click(again, R.id.btn_findpwd_nextstep);
		assertEquals("验证码输入不能为空", ShadowToast.getTextOfLatestToast());
		// Chooses a six-digit code that cannot equal the issued one.
		type(again, R.id.edt_findpwd_validate, code.equals("000000") ? "111111" : "000000");
		click(again, R.id.btn_findpwd_nextstep);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());

		backend.fail("checkVCode");
		type(again, R.id.edt_findpwd_validate, code);
		clickAndWait(again, R.id.btn_findpwd_nextstep, "checkVCode");
		// With checkVCode failing, the loading dialog must close, an error toast must show and no
		// next screen may start.
		assertTrue(!ShadowDialog.getLatestDialog().isShowing());
		assertEquals("出错了，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(again).getNextStartedActivity());

		// Built straight from a phone extra, skipping the verified step.
		FindPassWordConfirmActivity confirm = Robolectric.buildActivity(FindPassWordConfirmActivity.class,
				new Intent().putExtra("phone", "13800000001")).setup().get();
		type(confirm, R.id.edt_findpwd2_pwd, "newpass99");
		type(confirm, R.id.edt_findpwd2_repwd, "newpass98");
		click(confirm, R.id.btn_findpwd2_confirm);
		assertEquals("两次输入的密码不一致！", ShadowToast.getTextOfLatestToast());
		type(confirm, R.id.edt_findpwd2_repwd, "newpass99");
		clickAndWait(confirm, R.id.btn_findpwd2_confirm, "findPassword"); // the code was never accepted
		assertEquals("密码修改失败", ShadowToast.getTextOfLatestToast());
		backend.fail("findPassword");
		// Clearing toasts makes the next assertion read a toast from this attempt, not the
		// identical earlier message.
		ShadowToast.reset();
		clickAndWait(confirm, R.id.btn_findpwd2_confirm, "findPassword");
		assertEquals("密码修改失败", ShadowToast.getTextOfLatestToast());
		assertEquals("abc12345", member("13800000001").password);
	}
}
