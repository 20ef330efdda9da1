/*
 * Tests the profile screen reached from the mine tab, and its nickname, email and password
 * screens, each built from the intent the profile started. Successes are checked against the
 * backend's member record and the confirmation dialog. The profile is reloaded through a lifecycle
 * restart. Failures are checked by toast and by unchanged records. The last case shows that a
 * third-party member has no password row.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.AlterEmailActivity;
import com.bm.zhengpinmao.activity.AlterUserNickNameActivity;
import com.bm.zhengpinmao.activity.AlterUserPwdActivity;
import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.UserInfoActivity;
import com.bm.zhengpinmao.activity.UserLoginActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The profile screen and its nickname, email and password changes. */
public class AccountProfileTest extends AccountTestBase {

	/**
	 * Returns the controller, not the activity, so a test can restart the profile and watch it
	 * reload.
	 */
	private static ActivityController<UserInfoActivity> openProfile() {
		logIn();
		MainActivity main = launch(null);
		mineTab(main).findViewById(R.id.ll_ucenter_personalinfo).performClick();
		return Robolectric.buildActivity(UserInfoActivity.class, started(main, UserInfoActivity.class)).setup();
	}

	/**
	 * Taps a profile row and builds the screen it started.
	 */
	private static <T extends Activity> T open(UserInfoActivity info, int row, Class<T> screen) {
		click(info, row);
		return Robolectric.buildActivity(screen, started(info, screen)).setup().get();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void changesNicknameEmailAndPassword() {
		ActivityController<UserInfoActivity> profile = openProfile();
		UserInfoActivity info = profile.get();
		assertEquals("小明", text(info, R.id.tv_ucenter_personal_nicktxt));
		assertEquals("13800000001", text(info, R.id.tv_ucenter_personal_celltxt));

		AlterUserNickNameActivity nick = open(info, R.id.tv_ucenter_personal_nickname, AlterUserNickNameActivity.class);
		assertEquals("小明", text(nick, R.id.et_ucenter_alternickname));
		type(nick, R.id.et_ucenter_alternickname, "小明同学");
		clickAndWait(nick, R.id.btn_alter_nickname_confirm, "updateMember");
		assertEquals("小明同学", member("13800000001").name);
		// Success is shown in a dialog, not a toast; confirming it closes the nickname screen.
		assertEquals("昵称修改成功", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		assertTrue(nick.isFinishing());
		// Restarting makes the profile read the changed nickname again when it resumes.
		profile.pause().stop().restart().resume();
		assertEquals("小明同学", text(info, R.id.tv_ucenter_personal_nicktxt));

		AlterEmailActivity email = open(info, R.id.tv_ucenter_personal_email, AlterEmailActivity.class);
		type(email, R.id.et_alter_emailaddress, "xm@example.com");
		clickAndWait(email, R.id.btn_alter_email_confirm, "updateMember");
		assertEquals("xm@example.com", member("13800000001").email);
		assertEquals("邮箱修改成功", dialogText());
		// The email screen stays open with its field cleared.
		assertEquals("", text(email, R.id.et_alter_emailaddress));

		AlterUserPwdActivity pwd = open(info, R.id.tv_ucenter_personal_loginpwd, AlterUserPwdActivity.class);
		type(pwd, R.id.et_alter_originpwd, "abc12345");
		type(pwd, R.id.et_alter_newpwd, "newpass1");
		type(pwd, R.id.et_alter_renewpwd, "newpass1");
		clickAndWait(pwd, R.id.btn_alter_pwdconfirm, "updatePassword");
		assertEquals("newpass1", member("13800000001").password);
		assertEquals("密码修改成功", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		started(pwd, UserLoginActivity.class);
		// A changed password sends the member to log-in and closes the profile as well.
		assertTrue(pwd.isFinishing() && info.isFinishing());
	}

	@Test
	public void refusesBadInputWrongOldPasswordAndServerFailure() {
		UserInfoActivity info = openProfile().get();
		AlterUserNickNameActivity nick = open(info, R.id.tv_ucenter_personal_nickname, AlterUserNickNameActivity.class);
		type(nick, R.id.et_ucenter_alternickname, "小");
		click(nick, R.id.btn_alter_nickname_confirm);
		// A one-character nickname is refused before any request.
		assertEquals("请输入正确的昵称格式", ShadowToast.getTextOfLatestToast());
		backend.fail("updateMember");
		type(nick, R.id.et_ucenter_alternickname, "小明同学");
		clickAndWait(nick, R.id.btn_alter_nickname_confirm, "updateMember");
		// With updateMember failing, the dialog closes and neither the server nor the preferences
		// get the new nickname.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("小明", member("13800000001").name);
		assertEquals("小明", prefs().getUserNickName());

		AlterEmailActivity email = open(info, R.id.tv_ucenter_personal_email, AlterEmailActivity.class);
		click(email, R.id.btn_alter_email_confirm);
		assertEquals("请输入邮箱地址！", ShadowToast.getTextOfLatestToast());
		type(email, R.id.et_alter_emailaddress, "xm@example");
		click(email, R.id.btn_alter_email_confirm);
		assertEquals("请输入正确的邮箱格式", ShadowToast.getTextOfLatestToast());

		AlterUserPwdActivity pwd = open(info, R.id.tv_ucenter_personal_loginpwd, AlterUserPwdActivity.class);
		type(pwd, R.id.et_alter_originpwd, "abc12345");
		type(pwd, R.id.et_alter_newpwd, "newpass1");
		type(pwd, R.id.et_alter_renewpwd, "newpass2");
		click(pwd, R.id.btn_alter_pwdconfirm);
		// The repeat check runs before any request is made.
		assertEquals("两次输入的新密码不一致!", ShadowToast.getTextOfLatestToast());
		type(pwd, R.id.et_alter_renewpwd, "newpass1");
		type(pwd, R.id.et_alter_originpwd, "wrong123");
		clickAndWait(pwd, R.id.btn_alter_pwdconfirm, "updatePassword");
		assertEquals("原始密码错误 密码修改失败", ShadowToast.getTextOfLatestToast());
		assertEquals("abc12345", member("13800000001").password);
		// A wrong old password is refused by the server, and the screen stays open for another
		// try.
		assertFalse(pwd.isFinishing());
		type(pwd, R.id.et_alter_originpwd, "abc12345");
		backend.store().members.remove(0); // a member the server no longer knows: it answers param_not_exist
		clickAndWait(pwd, R.id.btn_alter_pwdconfirm, "updatePassword");
		assertEquals("密码修改失败", ShadowToast.getTextOfLatestToast());
		backend.fail("updatePassword");
		// Cleared so the identical failure message is proven to come from this attempt.
		ShadowToast.reset();
		clickAndWait(pwd, R.id.btn_alter_pwdconfirm, "updatePassword");
		assertEquals("密码修改失败", ShadowToast.getTextOfLatestToast());

		prefs().setThirdId("qq_10001"); // a third-party member has no password to change
		// A fresh profile reads the third-party id from preferences when it is created.
		UserInfoActivity third = Robolectric.buildActivity(UserInfoActivity.class).setup().get();
		assertEquals(View.GONE, third.findViewById(R.id.tv_ucenter_personal_loginpwd).getVisibility());
	}
}
