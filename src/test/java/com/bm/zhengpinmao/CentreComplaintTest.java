/*
 * Robolectric tests for the complaint form, opened from the home screen and checked against the
 * backend's stored complaints. Photos come either from the shared camera step or from a gallery
 * pick faked with a content URI and a cursor. Each commit either shows a validation toast, fails
 * at the server and keeps the form, or stores the complaint and closes. The fill and commit
 * helpers let one activity be checked against several inputs in turn.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;

import com.bm.zhengpinmao.activity.ComplainActivity;
import com.bm.zhengpinmao.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** A complaint with contact details and photos. */
public class CentreComplaintTest extends CentreTestBase {

	@Test
	public void sendsAComplaintWithPhotos() throws Exception {
		logIn();
		ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class, openFrom(false, R.id.ll_complain)).setup().get();
		fill(complain, "假货", "买到的耳机是仿品。", "小明", "13800000001", "xiaoming@example.com");
		takePhoto(complain, R.id.iv_complain_add1);
		takePhoto(complain, R.id.iv_complain_add3);
		// This slot is filled from the gallery instead, so both photo sources reach the same
		// upload.
		pickFromGallery(complain, R.id.iv_complain_add5);
		Bitmap shown = ((BitmapDrawable) ((ImageView) complain.findViewById(R.id.iv_complain_add5)).getDrawable()).getBitmap();
		// 30 by 20 is the size of the PNG written by pickFromGallery, so the shown bitmap came
		// from the file path in the cursor and not from the camera picture.
		assertEquals(List.of(30, 20), List.of(shown.getWidth(), shown.getHeight()));
		complain.findViewById(R.id.btn_complain_commit).performClick();
		waitFor(complain::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Store.Complaint c = backend.store().complaints.get(0);
		assertEquals(List.of("1", "假货", "买到的耳机是仿品。", "小明", "13800000001", "xiaoming@example.com"),
				List.of(c.memberId, c.title, c.content, c.username, c.phone, c.email));
		assertServed(c.img1);
		assertServed(c.img3);
		assertServed(c.img5);
		// Slot 2 got no photo, so its image field stays unset while slots 1, 3 and 5 are all
		// served.
		assertNull(c.img2);
	}

	/** Taps a photo slot, chooses the gallery and picks a picture whose file path is in the _data column, not the second one. */
	private static void pickFromGallery(Activity a, int slot) throws Exception {
		// A real PNG is written to the cache so the activity can decode it from a path on disk.
		File file = new File(a.getCacheDir(), "picked.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		RoboCursor cursor = new RoboCursor();
		cursor.setColumnNames(List.of(MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.DATA));
		// One row, with the file's path in the DATA column that the app is meant to read.
		cursor.setResults(new Object[][] { { 7L, "picked.png", file.getPath() } });
		Uri uri = Uri.parse("content://gallery.example/images/7"); // a gallery app's provider
		// Any query the app makes on this URI now returns the cursor above.
		shadowOf(a.getContentResolver()).setCursor(uri, cursor);
		a.findViewById(slot).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_gallery).performClick();
		// Answers the gallery request with RESULT_OK and the URI as its data, the way a gallery
		// app returns a pick.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
	}

	@Test
	public void refusesEmptyOrBadFieldsAndStaysWhenTheServerFails() {
		logIn();
		ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class).setup().get();
		// With every field empty, the title is the first to be refused.
		assertEquals(complain.getString(R.string.complain_hint8), commit(complain));
		fill(complain, "假货", " ", "", "", "");
		// Content of a single space is refused like empty content.
		assertEquals(complain.getString(R.string.complain_hint9), commit(complain));
		fill(complain, "假货", "仿品。", "小明", "1380000", "");
		// A seven-digit number is refused; an empty email is not, since the next commit reaches
		// the server with one.
		assertEquals("号码不正确", commit(complain));

		backend.fail("complaint");
		fill(complain, "假货", "仿品。", "小明", "13800000001", "");
		complain.findViewById(R.id.btn_complain_commit).performClick();
		// Committing shows a loading dialog; it closes once the failed request returns.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertFalse(complain.isFinishing());
		// The failed request stores nothing, and the form stays open.
		assertEquals(0, backend.store().complaints.size());
	}

	private static void fill(ComplainActivity a, String title, String content, String name, String phone, String email) {
		((EditText) a.findViewById(R.id.et_complain_title)).setText(title);
		((EditText) a.findViewById(R.id.et_complain_content)).setText(content);
		((EditText) a.findViewById(R.id.et_complain_name)).setText(name);
		((EditText) a.findViewById(R.id.et_complain_phone)).setText(phone);
		((EditText) a.findViewById(R.id.et_complain_email)).setText(email);
	}

	/**
	 * Taps commit, lets queued work run and returns the latest toast. Fields keep their text
	 * between calls, so each fill replaces all five.
	 */
	private static String commit(ComplainActivity a) {
		a.findViewById(R.id.btn_complain_commit).performClick();
		waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}
}
