/*
 * Shared setup for the personal-centre tests, on top of AppTestBase. Before each test the city is
 * kept as 杭州, so the app opens on its tabs. openFrom returns the Intent a tapped entry starts,
 * which the caller builds into the target activity. takePhoto and assertServed cover both ends of
 * a photo upload: feeding a camera result into a slot, then checking that the stored bytes are
 * what the image URL serves.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.provider.MediaStore;

import com.bm.zhengpinmao.activity.MainActivity;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URL;

/** Shared steps of the personal-centre tests. */
public abstract class CentreTestBase extends AppTestBase {

	@Before
	public void keepHangzhou() {
		HomeTabTest.setCity("杭州", "330100"); // as the picker keeps it, so the app opens on its tabs
	}

	/** Starts the app, opens its mine tab if asked, taps the entry there and returns the Intent that it starts. */
	static Intent openFrom(boolean mineTab, int entry) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		if (mineTab) main.findViewById(R.id.ll_menu_mine).performClick();
		// Lets the tab switch finish before the entry on it is tapped.
		waitFor(() -> true);
		main.findViewById(entry).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	/** Taps a photo slot, chooses the camera in the dialog and hands back a picture, as the camera app would. */
	static void takePhoto(Activity a, int slot) {
		a.findViewById(slot).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_photo).performClick();
		ShadowActivity.IntentForResult camera = shadowOf(a).getNextStartedActivityForResult();
		// The camera choice must start an image-capture Intent, not a gallery pick.
		assertTrue(MediaStore.ACTION_IMAGE_CAPTURE.equals(camera.intent.getAction()));
		Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		// The red channel comes from the slot id's low byte, so photos for different slots usually
		// differ and stored uploads can be told apart.
		picture.eraseColor(Color.rgb(slot & 0xff, 90, 160));
		// The picture goes back under the data extra, where a capture Intent without an output
		// file returns its thumbnail.
		shadowOf(a).receiveResult(camera.intent, Activity.RESULT_OK, new Intent().putExtra("data", picture));
	}

	/** The image URL answers with the picture that the upload stored. */
	static void assertServed(String url) throws Exception {
		// The upload's key is the URL's last path segment without its extension; for a URL ending
		// in a name followed by .jpg, the key is that name.
		String name = url.substring(url.lastIndexOf('/') + 1, url.lastIndexOf('.'));
		byte[] held = backend.store().uploads.get(name).bytes;
		assertTrue(held.length > 0);
		// Fetches the URL over the network and compares every byte with what the upload stored.
		try (InputStream in = new URL(url).openStream()) {
			assertArrayEquals(held, in.readAllBytes());
		}
	}
}
