/*
 * Tests the mine tab of a logged-in member: every entry opens its screen, and a camera photo
 * becomes the avatar on the server and in preferences. An upload failure leaves the old avatar
 * everywhere. The notes test fills the store with a full page of notes for member 1. It then
 * checks that a refused page can be pulled again, and that coming back to the screen shows page
 * one rather than appending.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.MainActivity;
import com.bm.zhengpinmao.activity.MyCollectionActivity;
import com.bm.zhengpinmao.activity.MyCouponActivity;
import com.bm.zhengpinmao.activity.MyNoteActivity;
import com.bm.zhengpinmao.activity.MyOrderActivity;
import com.bm.zhengpinmao.activity.SettingActivity;
import com.bm.zhengpinmao.activity.UserInfoActivity;
import com.bm.zhengpinmao.activity.UserLoginActivity;
import com.bm.zhengpinmao.backend.Store;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/** The mine tab of a logged-in member, its entries, and a new avatar uploaded from the camera. */
public class AccountMineTest extends AccountTestBase {

	/** Taps the avatar, takes "camera" in the photo dialog and hands a picture back as the camera would. */
	private static void takePhoto(MainActivity main, View mine) {
		// Opens the photo dialog from the avatar, picks the camera, and answers the camera intent
		// with a bitmap in the "data" extra, the way a camera returns a thumbnail.
		mine.findViewById(R.id.civ_ucenter_icon).performClick();
		Dialog photos = ShadowDialog.getLatestDialog();
		photos.findViewById(R.id.btn_takephoto1).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(main).getNextStartedActivityForResult();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
		Bitmap picture = Bitmap.createBitmap(80, 60, Bitmap.Config.ARGB_8888);
		shadowOf(main).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	@Test
	public void showsMemberEntriesAndUploadsAvatar() throws Exception {
		logIn();
		MainActivity main = launch(null);
		View mine = mineTab(main);
		TextView nickname = (TextView) mine.findViewById(R.id.tv_ucenter_nickname);
		assertEquals(View.VISIBLE, nickname.getVisibility());
		assertEquals("小明", nickname.getText().toString());

		// entries and opens are parallel arrays: the entry at index i must start the screen at
		// index i.
		int[] entries = { R.id.tv_ucenter_mylist, R.id.tv_ucenter_ppay, R.id.tv_ucenter_pcommit, R.id.tv_ucenter_my_collect,
				R.id.tv_ucenter_my_ticket, R.id.tv_ucenter_my_note, R.id.ll_ucenter_personalinfo, R.id.product_detail_more };
		Class<?>[] opens = { MyOrderActivity.class, MyOrderActivity.class, MyOrderActivity.class, MyCollectionActivity.class,
				MyCouponActivity.class, MyNoteActivity.class, UserInfoActivity.class, SettingActivity.class };
		for (int i = 0; i < entries.length; i++) {
			mine.findViewById(entries[i]).performClick();
			Intent intent = started(main, opens[i]);
			// The three order entries pass UserCheack 1, 2 and 3 in this order.
			if (i < 3) assertEquals(i + 1, intent.getIntExtra("UserCheack", 0));
		}

		takePhoto(main, mine);
		waitForToast("头像上传成功");
		// The member's icon on the server must match the icon saved on the device.
		String icon = member("13800000001").icon;
		assertEquals(icon, prefs().getUserIcon());
		// The upload key is the URL with everything up to /img/ and the .jpg ending removed, so
		// .../img/abc.jpg becomes abc.
		Store.Upload stored = backend.store().uploads.get(icon.replaceFirst(".*/img/", "").replaceFirst("\\.jpg$", ""));
		assertEquals("image/jpeg", stored.contentType);
		// Fetching the icon URL must return exactly the bytes stored for the upload.
		try (InputStream served = new URL(icon).openStream()) {
			assertArrayEquals(stored.bytes, served.readAllBytes());
		}
	}

	@Test
	public void visitorIsSentToLogInAndFailedUploadKeepsOldAvatar() {
		MainActivity visitorMain = launch(null);
		// A visitor tapping a member-only entry is sent to log-in.
		mineTab(visitorMain).findViewById(R.id.tv_ucenter_my_collect).performClick();
		started(visitorMain, UserLoginActivity.class);

		logIn();
		MainActivity main = launch(null);
		View mine = mineTab(main);
		String seedIcon = member("13800000001").icon;
		backend.fail("buy/uploadImg");
		takePhoto(main, mine);
		waitForToast("图片上传失败");
		// No upload is stored, and both the server and the preferences keep the seed icon.
		assertTrue(backend.store().uploads.isEmpty());
		assertEquals(seedIcon, member("13800000001").icon);
		assertEquals(seedIcon, prefs().getUserIcon());
	}

	@Test
	public void myNotesPageOnAfterARefusedPullAndReloadPageOneOnReturn() {
		// Twenty notes for member 1, the member logIn signs in as.
		for (int i = 0; i < 20; i++) {
			Store.Note n = new Store.Note();
			n.id = 100 + i;
			n.memberid = "1";
			n.title = "求购 " + i;
			backend.store().notes.add(n);
		}
		logIn();
		ActivityController<MyNoteActivity> controller = Robolectric.buildActivity(MyNoteActivity.class).setup();
		PullToRefreshListView ptr = (PullToRefreshListView) controller.get().findViewById(R.id.lv_mynote_common);
		final ListView list = ptr.getRefreshableView();
		waitFor(() -> rows(list).size() == 20);
		backend.refuse("feedBackList"); // a refused page ends the pull, and the next pull asks for it again
		HomeTabTest.pullUp(ptr, controller.get());
		assertEquals(20, rows(list).size());
		HomeTabTest.pullUp(ptr, controller.get());
		// The retried pull adds the next page: one more row.
		assertEquals(21, rows(list).size());

		controller.pause().stop().restart().resume(); // back from a post: page one again, not page two alone
		waitFor(() -> rows(list).size() == 20);
	}
}
