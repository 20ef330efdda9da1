/*
 * Exercises the settings page, reached from the launcher's mine tab with seeded member 1 logged
 * in. The first test follows the happy paths: a newer version offered by the backend leads to one
 * DownloadManager request for the backend's download address and to a registered download-complete
 * receiver. It then covers a suggestion stored under member "1", the about and agreement pages, a
 * QQ share recorded by OnekeyShare, and logging out, which clears the user ID. The second test
 * covers an up-to-date answer and a failed check, which queue no download and register no
 * receiver. It also covers the suggestion form's local checks ahead of a failing submit.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.AboutActivity;
import com.bm.zhengpinmao.activity.AdviseActivity;
import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.SettingActivity;
import com.bm.zhengpinmao.activity.UserProtocolActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.utils.UpdateVersionBroadCast;

import cn.sharesdk.onekeyshare.OnekeyShare;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Settings: version check and download, suggestions, about and agreement pages, share, log out. */
public class AccountSettingsTest extends AccountTestBase {

	/**
	 * logIn has to run before launch so that the launcher opens for a member; the settings page is
	 * then built from the intent that the mine tab's button started.
	 */
	private static SettingActivity openSettings() {
		logIn();
		MainActivity main = launch(null);
		mineTab(main).findViewById(R.id.product_detail_more).performClick();
		return Robolectric.buildActivity(SettingActivity.class, started(main, SettingActivity.class)).setup().get();
	}

	/**
	 * True only when some registered receiver is an UpdateVersionBroadCast listening for download
	 * completion, which the download step registers and the failure paths never do.
	 */
	private static boolean updateReceiverRegistered() {
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			if (w.broadcastReceiver instanceof UpdateVersionBroadCast
					&& w.intentFilter.hasAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE)) return true;
		}
		return false;
	}

	@Test
	public void checksVersionTakesAdviceShowsPagesSharesAndLogsOut() {
		SettingActivity settings = openSettings();
		clickAndWait(settings, R.id.rl_setting1, "checkVersion");
		assertEquals("发现最新版本", dialogText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		assertEquals("已添加到下载任务..", ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(1, shadowOf(downloads).getRequestCount());
		// The expected address is the backend's root URL, then "/download/", then the file name
		// held in the store's version entry.
		assertEquals(backend.rootUrl() + "/download/" + backend.store().version.file,
				shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
		assertTrue(updateReceiverRegistered());

		click(settings, R.id.rl_setting2);
		AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class, started(settings, AdviseActivity.class)).setup().get();
		type(advise, R.id.et_email, "xm@example.com");
		type(advise, R.id.et_advise, "希望多些品牌");
		clickAndWait(advise, R.id.btn_submit, "addSuggestFeedBack");
		waitForToast("提交成功");
		Store.Suggestion s = backend.store().suggestions.get(0);
		// "1" is the member ID that logIn saved, so the suggestion is tied to the logged-in
		// member.
		assertEquals("1", s.memberid);
		assertEquals("希望多些品牌", s.content);
		assertTrue(advise.isFinishing());

		// The third row opens UserProtocolActivity titled as the about page, loading the bundled
		// agree.html asset; AboutActivity is built on its own and shows the user_protocol string.
		click(settings, R.id.rl_setting3);
		UserProtocolActivity about = Robolectric.buildActivity(UserProtocolActivity.class,
				started(settings, UserProtocolActivity.class)).setup().get();
		assertEquals("关于我们", ((TextView) about.findViewById(R.id.tv_top_title)).getText().toString());
		assertEquals("file:///android_asset/agree.html", shadowOf((WebView) about.findViewById(R.id.wv)).getLastLoadedUrl());
		AboutActivity aboutPage = Robolectric.buildActivity(AboutActivity.class).setup().get();
		assertEquals(settings.getString(R.string.user_protocol), ((TextView) aboutPage.findViewById(R.id.tv_about)).getText().toString());

		click(settings, R.id.rl_setting4);
		settings.findViewById(R.id.share_qq).performClick();
		assertEquals("QQ", OnekeyShare.getLastShare().get("platform"));

		// The logout button is visible only because a member is logged in here.
		assertEquals(View.VISIBLE, settings.findViewById(R.id.btn_logout).getVisibility());
		click(settings, R.id.btn_logout);
		assertEquals("", prefs().getUserID());
		assertTrue(settings.isFinishing());
		started(settings, MainActivity.class);
		// The toast may appear only after the restarted launcher runs, so it is awaited rather
		// than read at once.
		waitForToast("注销成功");
	}

	@Test
	public void sameVersionIsUpToDateAndCheckOrAdviceFailuresAreShown() {
		// With the stored version code set to "1.0", the check answers with the up-to-date dialog
		// that the next assertion expects, so no download is offered.
		backend.store().version.versionCode = "1.0";
		SettingActivity settings = openSettings();
		clickAndWait(settings, R.id.rl_setting1, "checkVersion");
		assertEquals("当前版本已为最新", dialogText());
		backend.fail("checkVersion");
		clickAndWait(settings, R.id.rl_setting1, "checkVersion");
		assertEquals("网络不通,无法检查版本~", ShadowToast.getTextOfLatestToast());
		DownloadManager downloads = (DownloadManager) settings.getSystemService(Context.DOWNLOAD_SERVICE);
		assertEquals(0, shadowOf(downloads).getRequestCount());
		assertFalse(updateReceiverRegistered());

		// Built directly rather than from the settings rows; the member from openSettings is still
		// logged in.
		AdviseActivity advise = Robolectric.buildActivity(AdviseActivity.class).setup().get();
		// "xm@" is refused as an email on the page itself, and then a valid email with empty
		// advice is refused the same way; neither click reaches the backend.
		type(advise, R.id.et_email, "xm@");
		click(advise, R.id.btn_submit);
		waitForToast("请填写正确的邮箱地址");
		type(advise, R.id.et_email, "xm@example.com");
		click(advise, R.id.btn_submit);
		waitForToast("请填写您的建议");
		backend.fail("addSuggestFeedBack");
		type(advise, R.id.et_advise, "希望多些品牌");
		clickAndWait(advise, R.id.btn_submit, "addSuggestFeedBack");
		// After the failed submit the loading dialog is closed, nothing is stored, and the page
		// stays open so the member can retry.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(backend.store().suggestions.isEmpty());
		assertFalse(advise.isFinishing());
	}
}
