/*
 * Tests the member's receiving addresses: the list screen, the add-and-edit form with its city
 * picker, deletion, and the broadcast that hands a chosen address to an order. The list opens the
 * form for a result. Each test starts the form from the recorded intent, submits it, then returns
 * RESULT_OK by hand so the list reloads from the store. Form checks report in a dialog, server
 * answers in toasts, and the chosen address is broadcast when the list screen is destroyed.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.AddAddressActivity;
import com.bm.zhengpinmao.activity.AddressActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.ReceiveAddress;
import com.bm.zhengpinmao.views.CityPickerDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The address list, adding one with the city picker, editing, deleting, choosing one for an order. */
public class CentreAddressTest extends CentreTestBase {

	@Test
	public void addsWithTheCityPickerThenEdits() {
		logIn();
		AddressActivity addresses = Robolectric.buildActivity(AddressActivity.class).setup().get();
		final ListView list = (ListView) addresses.findViewById(R.id.lv_address);
		waitFor(() -> rows(list).size() == 1);
		// The seeded address is shown as area name plus detail, with 【默认】 marking the default one.
		assertEquals("浙江省杭州市西湖区文三路100号【默认】", rowText(list, 0, R.id.tv_add));

		addresses.findViewById(R.id.tv_add).performClick();
		// The tap only records the form's intent. The form is built from it by hand so its result
		// can later be returned against this same intent.
		ShadowActivity.IntentForResult started = shadowOf(addresses).getNextStartedActivityForResult();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class, started.intent).setup().get();
		fill(add, "小刚", "13912345678", "310051", "江南大道1号");
		Dialog picker = openPicker(add);
		// Four rows up on the first wheel and two on the third give 浙江省杭州市滨江区.
		spin(picker, R.id.first_picker, 4);
		spin(picker, R.id.third_picker, 2);
		picker.findViewById(R.id.btn_ok).performClick();
		assertEquals("浙江省杭州市滨江区", ((TextView) add.findViewById(R.id.tv_city)).getText().toString());
		add.findViewById(R.id.btn_submit).performClick();
		waitFor(add::isFinishing);
		assertEquals("新增成功", ShadowToast.getTextOfLatestToast());
		// The new address is second in the store. Its object is kept so the edit below can be
		// checked on the same entry.
		Store.Address held = backend.store().addresses.get(1);
		// 330108 is the area id stored for the picked area.
		assertEquals(List.of(1, 330108, "浙江省杭州市滨江区", "小刚", "13912345678", "310051", "江南大道1号"), List.of(held.memberId,
				held.areaId, held.areaName, held.receiveName, held.receivePhone, held.postalCode, held.receiveAddress));

		// Returning RESULT_OK makes the list fetch again and show the new row, without the default
		// mark.
		shadowOf(addresses).receiveResult(started.intent, Activity.RESULT_OK, null);
		waitFor(() -> rows(list).size() == 2);
		assertEquals("浙江省杭州市滨江区江南大道1号", rowText(list, 1, R.id.tv_add));

		// Tapping a row's rl_parent selects it. tv_address_alter then opens the form for that row,
		// filled with its fields.
		row(list, 1).findViewById(R.id.rl_parent).performClick();
		addresses.findViewById(R.id.tv_address_alter).performClick();
		Intent edit = shadowOf(addresses).getNextStartedActivityForResult().intent;
		AddAddressActivity alter = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
		assertEquals("江南大道1号", ((EditText) alter.findViewById(R.id.et_add_add)).getText().toString());
		((EditText) alter.findViewById(R.id.et_add_add)).setText("江南大道2号");
		alter.findViewById(R.id.btn_submit).performClick();
		waitFor(alter::isFinishing);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		// Editing changes the existing entry in place: the store still holds 2, the kept object
		// has the new detail, and its area id is unchanged.
		assertEquals(2, backend.store().addresses.size());
		assertEquals("江南大道2号", held.receiveAddress);
		assertEquals(330108, held.areaId);
		shadowOf(addresses).receiveResult(edit, Activity.RESULT_OK, null);
		waitFor(() -> rows(list).size() == 2 && rowText(list, 1, R.id.tv_add).equals("浙江省杭州市滨江区江南大道2号"));
	}

	@Test
	public void deletesOneAndHandsTheChosenOneToTheOrder() {
		logIn();
		// A second address beside the seed's (adding one through the app is the test above).
		Store.Address second = new Store.Address();
		second.id = 2;
		second.memberId = 1;
		second.areaId = 310104;
		second.areaName = "上海市徐汇区";
		second.receiveName = "小明";
		second.receivePhone = "13800000001";
		second.receiveAddress = "漕溪北路1号";
		second.postalCode = "200030";
		backend.store().addresses.add(second);
		ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class).setup();
		AddressActivity addresses = controller.get();
		final ListView list = (ListView) addresses.findViewById(R.id.lv_address);
		waitFor(() -> rows(list).size() == 2);

		row(list, 1).findViewById(R.id.rl_parent).performClick();
		// Deleting first shows a confirmation dialog; nothing is removed until btn_dialog_confir
		// is tapped.
		addresses.findViewById(R.id.iv_address_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		waitFor(() -> backend.store().addresses.size() == 1 && rows(list).size() == 1);
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		// Row 1 was the second address, so only address 1 remains.
		assertEquals(1, backend.store().addresses.get(0).id);

		row(list, 0).findViewById(R.id.rl_parent).performClick();
		// The chosen address goes out by broadcast when the screen is torn down, so the controller
		// is driven to destroy before the last broadcast is read.
		controller.pause().stop().destroy();
		List<Intent> sent = shadowOf(addresses.getApplication()).getBroadcastIntents();
		Intent chosen = sent.get(sent.size() - 1);
		assertEquals("com.bm.zhengpinmao.ADDRESS_RECEIVER", chosen.getAction());
		assertEquals(1, ((ReceiveAddress) chosen.getSerializableExtra("SELECTED_ADDRESS")).id);
	}

	@Test
	public void formRefusesEachMissingOrBadFieldAndSurvivesAServerFailure() {
		logIn();
		AddAddressActivity add = Robolectric.buildActivity(AddAddressActivity.class).setup().get();
		// With every field empty, the first complaint is about the phone, so the phone check comes
		// before the name check. The steps below fill fields one at a time to reach each later
		// check in order.
		assertEquals("请输入手机号", submit(add));
		fill(add, "", "13912345678", "", "");
		assertEquals("请输入收件人姓名", submit(add));
		fill(add, "小刚", "13912345678", "", "");
		assertEquals("请输入邮政编码", submit(add));
		fill(add, "小刚", "13912345678", "100010", "");
		assertEquals("请选择省市区", submit(add));
		// The area can only come from the picker, so its first choice is confirmed to get past the
		// area check.
		pickDefaultArea(add);
		assertEquals("请输入详细地址", submit(add));
		fill(add, "小刚", "12345678901", "100010", "长安街1号");
		// This 11-digit number is still refused, so the phone check tests more than length.
		assertEquals("手机号为11位有效数字", submit(add));
		fill(add, "小刚", "13912345678", "1000", "长安街1号");
		assertEquals("邮政编码为6位有效数字", submit(add));
		// None of the refused submits reached the store.
		assertEquals(1, backend.store().addresses.size());

		backend.fail("addAddress");
		fill(add, "小刚", "13912345678", "100010", "长安街1号");
		add.findViewById(R.id.btn_submit).performClick();
		// Right after the tap, the latest dialog is the loading one. It is captured so the wait
		// can watch it close.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
		// A failed save leaves the form open and stores nothing.
		assertFalse(add.isFinishing());
		assertEquals(1, backend.store().addresses.size());
	}

	@Test
	public void reportsFailuresAndEmptiesTheListWhenTheLastOneIsDeletedWhileEditing() {
		logIn();
		backend.fail("getAddress");
		AddressActivity failed = Robolectric.buildActivity(AddressActivity.class).setup().get();
		final String noNetwork = failed.getString(R.string.general_no_internet);
		// A failed fetch is reported with the general_no_internet text, and the loading dialog is
		// closed.
		waitFor(() -> noNetwork.equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		backend.reset();
		logIn();
		ActivityController<AddressActivity> controller = Robolectric.buildActivity(AddressActivity.class).setup();
		AddressActivity addresses = controller.get();
		final ListView list = (ListView) addresses.findViewById(R.id.lv_address);
		waitFor(() -> rows(list).size() == 1);
		// With only one address, tv_address_alter opens the form for it even though no row was
		// tapped.
		addresses.findViewById(R.id.tv_address_alter).performClick();
		Intent edit = shadowOf(addresses).getNextStartedActivityForResult().intent;
		AddAddressActivity alter = Robolectric.buildActivity(AddAddressActivity.class, edit).setup().get();
		// Deleting from the form finishes it. The list, once given RESULT_OK, finds no addresses
		// and shows tv_no_address.
		alter.findViewById(R.id.iv_address_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		waitFor(alter::isFinishing);
		shadowOf(addresses).receiveResult(edit, Activity.RESULT_OK, null);
		waitFor(() -> addresses.findViewById(R.id.tv_no_address).getVisibility() == View.VISIBLE);
		assertTrue(backend.store().addresses.isEmpty());
		controller.pause().stop().destroy();
		List<Intent> sent = shadowOf(addresses.getApplication()).getBroadcastIntents();
		// With no address left, the broadcast still goes out, carrying a ReceiveAddress whose id
		// is -1.
		assertEquals(-1, ((ReceiveAddress) sent.get(sent.size() - 1).getSerializableExtra("SELECTED_ADDRESS")).id);
	}

	private static void fill(AddAddressActivity a, String name, String tel, String post, String detail) {
		((EditText) a.findViewById(R.id.et_add_name)).setText(name);
		((EditText) a.findViewById(R.id.et_add_tel)).setText(tel);
		((EditText) a.findViewById(R.id.et_add_post)).setText(post);
		((EditText) a.findViewById(R.id.et_add_add)).setText(detail);
	}

	/** Opens the city picker and confirms what its wheels show first: 北京市 (a municipality), 东城区. */
	private static void pickDefaultArea(AddAddressActivity a) {
		Dialog picker = openPicker(a);
		picker.findViewById(R.id.btn_ok).performClick();
		assertEquals("北京市东城区", ((TextView) a.findViewById(R.id.tv_city)).getText().toString());
	}

	private static Dialog openPicker(AddAddressActivity a) {
		a.findViewById(R.id.rl_add_add).performClick();
		final Dialog picker = ShadowDialog.getLatestDialog();
		assertTrue(picker instanceof CityPickerDialog);
		// The picker shows at once but loads its areas afterwards, so its wheels are used only
		// once tv_loading is gone.
		waitFor(() -> picker.isShowing() && picker.findViewById(R.id.tv_loading).getVisibility() == View.GONE);
		return picker;
	}

	/** Drags a wheel up by the given number of rows (36dp each) and lets it go slowly. */
	private static void spin(Dialog picker, int wheel, int rows) {
		View v = picker.findViewById(wheel);
		// At density 1.5 a 36dp step is 54px, so spinning 4 rows moves the touch from y 500 to
		// 284.
		float step = 36 * v.getResources().getDisplayMetrics().density;
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 500, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_MOVE, 10, 500 - rows * step, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 10, 500 - rows * step, 0));
		waitFor(() -> true);
	}

	/** Taps save and returns the message of the dialog that the form's checks show. */
	private static String submit(AddAddressActivity a) {
		a.findViewById(R.id.btn_submit).performClick();
		waitFor(() -> true);
		Dialog d = ShadowDialog.getLatestDialog();
		// Fails if no dialog is showing, meaning the form went on to save instead of refusing.
		assertTrue(d.isShowing());
		String msg = ((TextView) d.findViewById(R.id.tv_msg)).getText().toString();
		// Dismissing the dialog means the next call's isShowing check passes only if that submit
		// shows a dialog again.
		d.dismiss();
		return msg;
	}

	private static View row(ListView list, int i) {
		// A fresh view is built each time, so clicks on it reach the listeners the adapter sets
		// when building the row.
		return list.getAdapter().getView(i, null, list);
	}

	private static String rowText(ListView list, int i, int id) {
		return ((TextView) row(list, i).findViewById(id)).getText().toString();
	}
}
