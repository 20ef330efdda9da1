/*
 * Robolectric tests for the ask-to-buy screens, run against an in-process backend whose store they
 * seed and read. Each screen after the first is built from the Intent that the previous screen
 * started, so a test walks the same path as a tap would. Loads are asynchronous, so views are
 * checked through waitFor rather than at once. Failures are staged with backend.fail or
 * backend.refuse and cleared with backend.reset. The tests then check both what the views show and
 * what the store now holds.
 */
package com.bm.zhengpinmao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zhengpinmao.activity.AlterNoteActivity;
import com.bm.zhengpinmao.activity.AskToBuyActivity;
import com.bm.zhengpinmao.activity.MyNoteActivity;
import com.bm.zhengpinmao.activity.NoteDetailActivity;
import com.bm.zhengpinmao.activity.SendAskBuyActivity;
import com.bm.zhengpinmao.backend.Store;
import com.bm.zhengpinmao.bean.MyNoteBean;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The city's ask-to-buy posts, posting one with photos, viewing, my posts, editing and deleting mine. */
public class CentreAskToBuyTest extends CentreTestBase {

	@Test
	public void postsWithPhotosInAnEmptyCityThenShowsThePost() throws Exception {
		logIn();
		// The list is empty for this city, and the posted note takes its areaname from this
		// location rather than from a form field.
		prefs().setLocation("北京");
		ActivityController<AskToBuyActivity> controller = Robolectric.buildActivity(AskToBuyActivity.class,
				openFrom(false, R.id.ll_ask_to_buy)).setup();
		AskToBuyActivity asks = controller.get();
		final ListView list = ((PullToRefreshListView) asks.findViewById(R.id.lv_ask_buy)).getRefreshableView();
		final View empty = asks.findViewById(R.id.tv_askbuynote_empty);
		// The empty panel only turns visible once the first load has answered, so an immediate
		// assertion would read its initial state.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);

		// Tapping the empty panel is the way to the post form here; the Intent it starts becomes
		// the SendAskBuyActivity below.
		empty.performClick();
		SendAskBuyActivity send = Robolectric.buildActivity(SendAskBuyActivity.class,
				shadowOf(asks).getNextStartedActivity()).setup().get();
		write(send, R.id.et_send_ask_title, "求购自行车");
		write(send, R.id.et_send_ask_content, "山地车，八成新。");
		write(send, R.id.et_send_ask_name, "小明");
		write(send, R.id.et_send_ask_phone, "13800000001");
		takePhoto(send, R.id.iv_send_ask_add1);
		takePhoto(send, R.id.iv_send_ask_add2);
		// Filling the second slot shows its delete button, a check that the camera result reached
		// the slot that was tapped.
		assertEquals(View.VISIBLE, send.findViewById(R.id.iv_send_ask_delete2).getVisibility());
		send.findViewById(R.id.btn_send_ask_commit).performClick();
		waitFor(send::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		// The seed holds three notes (refusesEmptyFieldsAndRetriesAFailedUpload counts them), so
		// the new post lands at index 3.
		Store.Note note = backend.store().notes.get(3);
		assertEquals(List.of("1", "求购自行车", "山地车，八成新。", "小明", "13800000001", "北京"),
				List.of(note.memberid, note.title, note.content, note.username, note.phone, note.areaname));
		assertServed(note.img1);
		assertServed(note.img2);
		// Only slots 1 and 2 got photos, so the third image field stays unset.
		assertNull(note.img3);

		// Cycling the activity through restart makes it load the list again, so the new post shows
		// without a pull.
		controller.pause().stop().restart().resume();
		waitFor(() -> ids(list).equals(List.of(note.id)));
		assertEquals(View.GONE, empty.getVisibility());
		// List positions count the header rows, so the first data row sits at
		// getHeaderViewsCount().
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		NoteDetailActivity detail = Robolectric.buildActivity(NoteDetailActivity.class,
				shadowOf(asks).getNextStartedActivity()).setup().get();
		final TextView title = (TextView) detail.findViewById(R.id.et_note_detail_title);
		waitFor(() -> title.getText().toString().equals("求购自行车"));
		assertEquals("发帖人：小明", ((TextView) detail.findViewById(R.id.tv_detail_sendPeople)).getText().toString());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.iv_note_detail2).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.iv_note_detail3).getVisibility());
		// The logged-in member wrote this post, yet the delete bar stays gone when the detail is
		// opened from the city list; editsAndDeletesMyPost shows it from my posts.
		assertEquals(View.GONE, detail.findViewById(R.id.linear_delete).getVisibility());
	}

	@Test
	public void pagesTheCityPostsAndReloadsFromPageOneOnReturn() {
		// The 19 added posts plus the two seeded ones outside 上海 make 21 rows: a first page of 20
		// and a second page of 1.
		for (int i = 0; i < 19; i++) {
			Store.Note n = new Store.Note();
			n.id = 100 + i;
			n.memberid = "2";
			n.title = "求购 " + i;
			n.areaname = "杭州";
			backend.store().notes.add(n);
		}
		prefs().setLocation("杭州");
		ActivityController<AskToBuyActivity> controller = Robolectric.buildActivity(AskToBuyActivity.class).setup();
		AskToBuyActivity asks = controller.get();
		PullToRefreshListView ptr = (PullToRefreshListView) asks.findViewById(R.id.lv_ask_buy);
		final ListView list = ptr.getRefreshableView();
		// The first page holds 20 rows, so paging is needed to see the 21st.
		waitFor(() -> ids(list).size() == 20);
		backend.refuse("buyList"); // a refused page ends the pull, and the next pull asks for it again
		HomeTabTest.pullUp(ptr, asks);
		assertEquals(20, ids(list).size());
		// Calling the handler directly asks again for the page that was refused and gets the
		// single remaining row.
		asks.onPullUpToRefresh(ptr);
		waitFor(() -> ids(list).size() == 21);
		List<Integer> held = new ArrayList<Integer>();
		// add(0, …) prepends, so held lists every note outside 上海 last-added first, the order the
		// list shows.
		for (Store.Note n : backend.store().notes) if (!n.areaname.equals("上海")) held.add(0, n.id);
		assertEquals(held, ids(list));

		controller.pause().stop().restart().resume();
		// Coming back reloads from page one, so the list shrinks back to the first 20 rows instead
		// of keeping 21.
		waitFor(() -> ids(list).equals(held.subList(0, 20)));

		backend.refuse("buyList"); // a refused pull from the top ends the pull and tells the list of the rows it dropped
		// setRefreshing(false) puts the widget in its refreshing state without scrolling, as a
		// real pull-down leaves it.
		ptr.setRefreshing(false);
		asks.onPullDownToRefresh(ptr);
		waitFor(() -> !ptr.isRefreshing());
		// There is no assertion here: the test passes only if the list can lay out and scroll
		// after the refused reload without throwing.
		list.scrollListBy(300);
	}

	@Test
	public void editsAndDeletesMyPost() throws Exception {
		logIn();
		MyNoteActivity mine = Robolectric.buildActivity(MyNoteActivity.class, openFrom(true, R.id.tv_ucenter_my_note)).setup().get();
		final ListView list = ((PullToRefreshListView) mine.findViewById(R.id.lv_mynote_common)).getRefreshableView();
		// Member 1 owns only note 1, so my posts holds exactly that row.
		waitFor(() -> ids(list).equals(List.of(1)));
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		ActivityController<NoteDetailActivity> detailController = Robolectric.buildActivity(NoteDetailActivity.class,
				shadowOf(mine).getNextStartedActivity()).setup();
		NoteDetailActivity detail = detailController.get();
		final TextView title = (TextView) detail.findViewById(R.id.et_note_detail_title);
		waitFor(() -> title.getText().toString().equals("求购二手单反"));
		// Opened from my posts, the same detail screen shows the delete bar.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.linear_delete).getVisibility());

		detail.findViewById(R.id.tv_note_alter).performClick();
		AlterNoteActivity alter = Robolectric.buildActivity(AlterNoteActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		// The edit screen arrives filled with the post's current text.
		assertEquals("预算3000以内，九成新以上。", ((EditText) alter.findViewById(R.id.et_alterNote_content)).getText().toString());
		write(alter, R.id.et_alterNote_title, "求购二手微单");
		takePhoto(alter, R.id.iv_alterNote_add2);
		backend.fail("updateFeedBack"); // a failed update says so and keeps the edit for another try
		alter.findViewById(R.id.tv_note_send).performClick();
		waitFor(() -> "提交失败".equals(ShadowToast.getTextOfLatestToast()));
		// The screen stays open after the failure, so the next tap sends the same edited title and
		// photo again.
		assertFalse(alter.isFinishing());
		backend.reset();
		alter.findViewById(R.id.tv_note_send).performClick();
		waitFor(alter::isFinishing);
		assertEquals("提交成功", ShadowToast.getTextOfLatestToast());
		Store.Note note = backend.store().notes.get(0);
		assertEquals("求购二手微单", note.title);
		// Only the title was changed, so the content keeps its seeded text.
		assertEquals("预算3000以内，九成新以上。", note.content);
		assertServed(note.img2);

		detailController.pause().stop().restart().resume();
		// Restarting the detail reloads the post, which now carries the new title.
		waitFor(() -> title.getText().toString().equals("求购二手微单"));

		detail.findViewById(R.id.tv_note_alter).performClick();
		AlterNoteActivity deleting = Robolectric.buildActivity(AlterNoteActivity.class,
				shadowOf(detail).getNextStartedActivity()).setup().get();
		deleting.findViewById(R.id.iv_note_delete).performClick();
		// Deleting asks for confirmation; the confirm button is on the latest dialog.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_dialog_confir).performClick();
		waitFor(deleting::isFinishing);
		// The seed's three notes minus the deleted one leave two.
		assertEquals(2, backend.store().notes.size());
		assertFalse(backend.store().notes.contains(note));
		// After deleting, the edit screen starts my posts rather than going back to the detail of
		// a post that no longer exists.
		assertEquals(MyNoteActivity.class.getName(), shadowOf(deleting).getNextStartedActivity().getComponent().getClassName());

		detailController.pause().stop().restart().resume(); // back on the deleted post: the refusal ends the loading
		// The dialog shown on resume is the loading dialog of the detail's reload.
		final Dialog loading = ShadowDialog.getLatestDialog();
		waitFor(() -> !loading.isShowing());
	}

	@Test
	public void refusesEmptyFieldsAndRetriesAFailedUpload() throws Exception {
		logIn();
		SendAskBuyActivity send = Robolectric.buildActivity(SendAskBuyActivity.class).setup().get();
		send.findViewById(R.id.btn_send_ask_commit).performClick();
		// waitFor with a true condition only lets queued work run, so the toast has been posted
		// before it is read.
		waitFor(() -> true);
		assertEquals("标题不能为空", ShadowToast.getTextOfLatestToast());
		write(send, R.id.et_send_ask_title, "求购台灯");
		send.findViewById(R.id.btn_send_ask_commit).performClick();
		waitFor(() -> true);
		// The title is checked before the content: the title is now filled, so the content message
		// comes next.
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());

		write(send, R.id.et_send_ask_content, "护眼的。");
		takePhoto(send, R.id.iv_send_ask_add1);
		backend.fail("buy/uploadImg");
		send.findViewById(R.id.btn_send_ask_commit).performClick();
		waitFor(() -> "图片上传失败".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(send.isFinishing());
		// The upload fails before the note is created, so the store keeps its three seeded notes.
		assertEquals(3, backend.store().notes.size());

		backend.reset(); // the server is back (a reset also ends backend.fail); the same photo is sent again
		send.findViewById(R.id.btn_send_ask_commit).performClick();
		waitFor(send::isFinishing);
		// The retry creates the note, and its first image is the photo kept from the failed
		// attempt.
		assertServed(backend.store().notes.get(3).img1);
	}

	private static void write(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	/**
	 * Casts each row to MyNoteBean and collects the ids in list order, so they can be compared
	 * directly with store ids.
	 */
	private static List<Integer> ids(ListView list) {
		List<Integer> l = new ArrayList<Integer>();
		for (Object o : rows(list)) l.add(((MyNoteBean) o).id);
		return l;
	}
}
