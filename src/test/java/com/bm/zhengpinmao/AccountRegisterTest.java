/*
 * Drives the registration screens through Robolectric against the backend replacement and checks
 * what they leave behind: the stored member, the saved preferences, and the dialogs and toasts
 * shown. The main path opens the register page from the login page, obtains an SMS code that the
 * store keeps under the phone number, fills the form, confirms, and then logs in again with the
 * new password. The second test walks the refusals one after another on one page, each ending in a
 * toast with no member created, and ends with a server failure. The third opens the finishing step
 * directly with a phone extra, registers once, and is refused for the same phone.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.UserLoginActivity;
import com.bm.zhengpinmao.activity.UserRegisterActivity;
import com.bm.zhengpinmao.activity.UserRegisterFinishActivity;
import com.bm.zhengpinmao.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Register with an SMS code, nickname and password; the finishing step for a given phone. */
public class AccountRegisterTest extends AccountTestBase {

	/**
	 * Follows the app's own navigation: it taps the login page's register button and builds the
	 * register page from the intent that was started; started fails the test if any other activity
	 * was launched.
	 */
	private static UserRegisterActivity openRegister() {
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		click(login, R.id.btn_register);
		return Robolectric.buildActivity(UserRegisterActivity.class, started(login, UserRegisterActivity.class)).setup().get();
	}

	/**
	 * The phone field is not filled here, because the code has to be obtained for the phone before
	 * these fields matter.
	 */
	private static void fill(UserRegisterActivity reg, String code, String name, String password, String repeat) {
		type(reg, R.id.user_register_validate, code);
		type(reg, R.id.edt_register2_username, name);
		type(reg, R.id.edt_register2_password, password);
		type(reg, R.id.edt_register2_repassword, repeat);
	}

	@Test
	public void registersWithSmsCodeAndNewMemberLogsIn() {
		// Setting an icon first makes the later empty-icon assertion show that registering clears
		// what a previous member left.
		prefs().setUserIcon("http://example.invalid/previous-member.png"); // kept from a member who logged out
		UserRegisterActivity reg = openRegister();
		type(reg, R.id.user_register_cellphone, "13900000009");
		clickAndWait(reg, R.id.btn_userRegister_getCode, "obtainVCode");
		// The code exists in the store only once obtainVCode has been answered, and clickAndWait
		// above guarantees that it has.
		fill(reg, backend.store().vcodes.get("13900000009").code, "新会员", "pass1234", "pass1234");
		clickAndWait(reg, R.id.btn_register2_confirm, "regMember");

		Store.Member m = member("13900000009");
		assertNotNull(m);
		assertEquals("新会员", m.name);
		assertEquals("pass1234", m.password);
		assertEquals(String.valueOf(m.id), prefs().getUserID());
		assertEquals("", prefs().getUserIcon());
		assertEquals("注册成功", dialogText());
		// Confirming the success dialog is what starts MainActivity and finishes the register
		// page, so the next two checks depend on this click.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		started(reg, MainActivity.class);
		assertTrue(reg.isFinishing());

		// Personal info is cleared before logging in, so the login succeeds on the stored password
		// rather than on preferences left by registering.
		prefs().deletePersonalInfo();
		UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
		type(login, R.id.edt_login_username, "13900000009");
		type(login, R.id.edt_login_password, "pass1234");
		clickAndWait(login, R.id.btn_login, "login");
		assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
		assertEquals(String.valueOf(m.id), prefs().getUserID());
	}

	@Test
	public void refusesBadPhoneTakenPhoneWrongCodeNoAgreementAndServerFailure() {
		UserRegisterActivity reg = openRegister();
		// A seven-digit number is refused on the page itself with no call, so a plain click
		// without waiting is enough.
		type(reg, R.id.user_register_cellphone, "1380000");
		click(reg, R.id.btn_userRegister_getCode);
		assertEquals("请输入正确的手机号！", ShadowToast.getTextOfLatestToast());
		// 13800000001 is the phone of seeded member 1 (logIn saves it), so the backend refuses it
		// and stores no code.
		type(reg, R.id.user_register_cellphone, "13800000001");
		clickAndWait(reg, R.id.btn_userRegister_getCode, "obtainVCode");
		assertEquals("您的手机号已被注册", ShadowToast.getTextOfLatestToast());
		assertNull(backend.store().vcodes.get("13800000001"));

		UserRegisterActivity fresh = openRegister();
		type(fresh, R.id.user_register_cellphone, "13900000008");
		clickAndWait(fresh, R.id.btn_userRegister_getCode, "obtainVCode");
		String code = backend.store().vcodes.get("13900000008").code;
		fill(fresh, "", "新会员", "pass1234", "pass1234");
		click(fresh, R.id.btn_register2_confirm);
		assertEquals("验证码输入不能为空", ShadowToast.getTextOfLatestToast());
		// Picks a code that is sure to differ from the real one: "111111" when the real code is
		// "000000", otherwise "000000".
		fill(fresh, code.equals("000000") ? "111111" : "000000", "新会员", "pass1234", "pass1234");
		click(fresh, R.id.btn_register2_confirm);
		assertEquals("请输入正确的验证码", ShadowToast.getTextOfLatestToast());
		fill(fresh, code, "新会员", "pass1234", "pass1234");
		click(fresh, R.id.chk_register_protocol); // the agreement comes ticked
		click(fresh, R.id.btn_register2_confirm);
		assertEquals("您还未同意使用协议", ShadowToast.getTextOfLatestToast());
		// The second tap ticks the agreement again, so the next refusal can only come from the
		// mismatched repeat password.
		click(fresh, R.id.chk_register_protocol);
		fill(fresh, code, "新会员", "pass1234", "pass4321");
		click(fresh, R.id.btn_register2_confirm);
		assertEquals("两次输入的密码不一致，请核对后再输入", ShadowToast.getTextOfLatestToast());
		// Every refusal above was decided before any call, so none of them created a member.
		assertNull(member("13900000008"));

		backend.fail("regMember");
		fill(fresh, code, "新会员", "pass1234", "pass1234");
		click(fresh, R.id.btn_register2_confirm);
		// With regMember failing, the loading dialog is already up when the click returns; the
		// test waits for it to close before reading the failure toast.
		final Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		waitFor(() -> !loading.isShowing());
		assertEquals("出错了，请稍后再试", ShadowToast.getTextOfLatestToast());
		assertNull(member("13900000008"));
		// The user ID stays empty because AppTestBase gives each test fresh preferences and this
		// failure saved nothing.
		assertEquals("", prefs().getUserID());
	}

	@Test
	public void finishingStepRegistersTheGivenPhoneAndRefusesItAgain() {
		// The finishing page takes the phone from the "phone" extra and asks for no code; its call
		// is named "register", not regMember.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserRegisterFinishActivity.class).putExtra("phone", "13900000007");
		UserRegisterFinishActivity fin = Robolectric.buildActivity(UserRegisterFinishActivity.class, intent).setup().get();
		type(fin, R.id.edt_register2_username, "阿华");
		type(fin, R.id.edt_register2_password, "pass1234");
		type(fin, R.id.edt_register2_repassword, "pass1234");
		clickAndWait(fin, R.id.btn_register2_confirm, "register");
		assertEquals("阿华", member("13900000007").name);
		assertEquals(String.valueOf(member("13900000007").id), prefs().getUserID());
		assertEquals("注册成功", dialogText());

		// Reusing the same intent registers the same phone a second time, so the answer is a
		// refusal that names PARAM_EXIST, and the page stays open.
		UserRegisterFinishActivity again = Robolectric.buildActivity(UserRegisterFinishActivity.class, intent).setup().get();
		type(again, R.id.edt_register2_username, "阿华");
		type(again, R.id.edt_register2_password, "pass1234");
		type(again, R.id.edt_register2_repassword, "pass1234");
		clickAndWait(again, R.id.btn_register2_confirm, "register");
		assertEquals("注册失败 PARAM_EXIST", ShadowToast.getTextOfLatestToast());
		assertFalse(again.isFinishing());

		backend.fail("register"); // the error listener logs through utils.Logger
		// The fields typed on the second page are still filled, so this click repeats the same
		// request, now set to fail.
		clickAndWait(again, R.id.btn_register2_confirm, "register");
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("注册失败", ShadowToast.getTextOfLatestToast());
	}
}
