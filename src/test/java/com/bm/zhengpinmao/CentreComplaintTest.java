package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.widget.EditText;

import com.bm.zhengpinmao.activity.ComplainActivity;
import com.bm.zhengpinmao.backend.Store;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** Job 26: a complaint with contact details and photos. */
public class CentreComplaintTest extends CentreTestBase {

	@Test
	public void sendsAComplaintWithPhotos() throws Exception {
		logIn();
		ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class, openFrom(false, R.id.ll_complain)).setup().get();
		fill(complain, "假货", "买到的耳机是仿品。", "小明", "13800000001", "xiaoming@example.com");
		takePhoto(complain, R.id.iv_complain_add1);
		takePhoto(complain, R.id.iv_complain_add3);
		complain.findViewById(R.id.btn_complain_commit).performClick();
		waitFor(complain::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Store.Complaint c = backend.store().complaints.get(0);
		assertEquals(List.of("1", "假货", "买到的耳机是仿品。", "小明", "13800000001", "xiaoming@example.com"),
				List.of(c.memberId, c.title, c.content, c.username, c.phone, c.email));
		assertServed(c.img1);
		assertServed(c.img3);
		assertNull(c.img2);
	}

	@Test
	public void refusesEmptyOrBadFieldsAndStaysWhenTheServerFails() {
		logIn();
		ComplainActivity complain = Robolectric.buildActivity(ComplainActivity.class).setup().get();
		assertEquals(complain.getString(R.string.complain_hint8), commit(complain));
		fill(complain, "假货", " ", "", "", "");
		assertEquals(complain.getString(R.string.complain_hint9), commit(complain));
		fill(complain, "假货", "仿品。", "小明", "1380000", "");
		assertEquals("号码不正确", commit(complain));

		backend.fail("complaint");
		fill(complain, "假货", "仿品。", "小明", "13800000001", "");
		complain.findViewById(R.id.btn_complain_commit).performClick();
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		assertFalse(complain.isFinishing());
		assertEquals(0, backend.store().complaints.size());
	}

	private static void fill(ComplainActivity a, String title, String content, String name, String phone, String email) {
		((EditText) a.findViewById(R.id.et_complain_title)).setText(title);
		((EditText) a.findViewById(R.id.et_complain_content)).setText(content);
		((EditText) a.findViewById(R.id.et_complain_name)).setText(name);
		((EditText) a.findViewById(R.id.et_complain_phone)).setText(phone);
		((EditText) a.findViewById(R.id.et_complain_email)).setText(email);
	}

	private static String commit(ComplainActivity a) {
		a.findViewById(R.id.btn_complain_commit).performClick();
		waitFor(() -> true);
		return ShadowToast.getTextOfLatestToast();
	}
}
