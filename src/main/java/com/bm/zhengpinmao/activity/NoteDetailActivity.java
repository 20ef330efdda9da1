/*
 * Shows one message-board note fetched from the server by id and, when opened from the user's own
 * notes, offers deleting it or handing it to AlterNoteActivity for editing. onCreate only reads
 * the from, position and noteId extras. onStart binds views, sends the detail GET and attaches
 * click handlers, so the note is fetched again each time the screen becomes visible, for example
 * after returning from the edit screen. The response listener stores the returned MyNoteBean,
 * which the edit click later forwards. The delete click opens a confirmation dialog whose positive
 * button routes back into the same onClick.
 */
package com.bm.zhengpinmao.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.MyNoteBean;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.views.CommonDialog;
import com.bm.zhengpinmao.views.CustomNetworkImageView;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 购买、咨询留言板详细界面
 */
public class NoteDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Values expected in the "from" extra: FROM_ASK_BUY hides the delete row and FROM_MY_NOTE
	 * shows it, while any other value leaves the row as the layout defines it.
	 */
	public static final int FROM_ASK_BUY = 1;
	public static final int FROM_MY_NOTE = 2;
	/**
	 * Starts at -1, but onCreate overwrites it, and Bundle.getInt returns 0 for a missing key, so
	 * an absent "from" matches neither constant.
	 */
	private int from = -1;
	private int position = -1;
	private int noteId = -1;
	private TextView tv_detail_sendPeople;
	private TextView tv_detail_sendTime;
	private LinearLayout linear_delete;
	private ImageView iv_note_delete;
	private EditText et_note_detail_title;
	private EditText et_note_detail_content;
	private EditText et_note_detail_name;
	private EditText et_note_detail_phone;
	private CustomNetworkImageView iv_note_detail1;
	private CustomNetworkImageView iv_note_detail2;
	private CustomNetworkImageView iv_note_detail3;
	private CustomNetworkImageView iv_note_detail4;
	private CustomNetworkImageView iv_note_detail5;
	private LinearLayout ll_back_operate;
	private TextView tv_note_alter;
	private LoadingDialog loadingDialog;
	Context context = this;
	/**
	 * Created anew for each delete click and kept in a field so the confirm branch of onClick can
	 * dismiss it.
	 */
	private CommonDialog dialog;
	private MyNoteBean mynote;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_usercontent_note_detail);
		Intent intent = getIntent();
		// The launching intent must carry extras, because getExtras() is dereferenced directly;
		// each missing key reads as 0.
		from = intent.getExtras().getInt("from");
		position = intent.getExtras().getInt("position");
		noteId = intent.getExtras().getInt("noteId");
		System.out.println("noteid" + noteId);

	}

	@Override
	protected void onStart() {
		super.onStart();
		System.out.println("ssssstart");
		// Doing this here rather than in onCreate repeats the view lookup, the detail request and
		// listener setup on every start, so edits made in AlterNoteActivity appear when the user
		// comes back.
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		ll_back_operate = (LinearLayout) findViewById(R.id.linear_back_operate);
		tv_note_alter = (TextView) findViewById(R.id.tv_note_alter);
		iv_note_delete = (ImageView) findViewById(R.id.iv_note_delete);
		linear_delete = (LinearLayout) findViewById(R.id.linear_delete);
		et_note_detail_title = (EditText) findViewById(R.id.et_note_detail_title);                          //标题                                                       
		et_note_detail_content = (EditText) findViewById(R.id.et_note_detail_content);                     //内容                                                       
		et_note_detail_name = (EditText) findViewById(R.id.et_note_detail_name);                           //联系人                                                       
		et_note_detail_phone = (EditText) findViewById(R.id.et_note_detail_phone);                         //手机                                                       
		tv_detail_sendPeople = (TextView) findViewById(R.id.tv_detail_sendPeople);                         //发贴人                                                       
		tv_detail_sendTime = (TextView) findViewById(R.id.tv_detail_sendTime);
		iv_note_detail1 = (CustomNetworkImageView) findViewById(R.id.iv_note_detail1);
		iv_note_detail2 = (CustomNetworkImageView) findViewById(R.id.iv_note_detail2);
		iv_note_detail3 = (CustomNetworkImageView) findViewById(R.id.iv_note_detail3);
		iv_note_detail4 = (CustomNetworkImageView) findViewById(R.id.iv_note_detail4);
		iv_note_detail5 = (CustomNetworkImageView) findViewById(R.id.iv_note_detail5);
	}

	@Override
	public void init() {
		// A new loading dialog is built on every init; it is shown before the request and
		// dismissed by whichever listener fires.
		loadingDialog = new LoadingDialog(context, "正在获取数据");
		// 留言板信息请求接口类型
		if (from == FROM_ASK_BUY) { //购买咨询
			linear_delete.setVisibility(View.GONE);

		}
		if (from == FROM_MY_NOTE) { //我的留言
			linear_delete.setVisibility(View.VISIBLE);
		}

		//加载详细信息
		int id = noteId;
		String url = Urls.NOTE_DETAIL_URL;
		// The id travels as a query parameter, e.g. noteId 42 gives NOTE_DETAIL_URL followed by
		// "?id=42".
		String web = url + "?id=" + id;
		loadingDialog.show();
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(
				this, false);
		// The result arrives on listener or errListener, declared as fields below; both dismiss
		// the loading dialog.
		request.HttpVolleyRequestGet(web, BaseData.class, null, listener,
				errListener);
	}

	//网络请求数据
	private Response.Listener<BaseData> listener = new Response.Listener<BaseData>() { 
		@Override
		public void onResponse(BaseData response) {
			// Only status "1" counts as success; any other status just dismisses the dialog and
			// leaves the form blank.
			if (response.status.equals("1")) {
				Log.d("成功", "！");
				//接收到数据进行数据封装和设置
				notebean = response.data.content;
				// The note itself stays in notebean so the edit click can forward it; these copies
				// feed the visible fields.
				title = notebean.title;
				content = notebean.content;
				creatDate = notebean.createdate;
				phone = notebean.phone;
				username = notebean.username;
				nickname = notebean.nickname;
				System.out.println("hhh" + notebean.img1);

				et_note_detail_content.setText(content);
				et_note_detail_name.setText(username);
				et_note_detail_phone.setText(phone);
				et_note_detail_title.setText(title);
				tv_detail_sendPeople.setText("发帖人：" + nickname);
				tv_detail_sendTime.setText(creatDate);
				// 加载图片
				if (notebean.img1 != null && notebean.img1.length() > 0) {
					System.out.println("notebean.img1" + notebean.img1);
					// Each of the five image slots is shown only when its URL is non-null and
					// non-empty, and is otherwise set to GONE so empty slots take no space.
					iv_note_detail1.setVisibility(View.VISIBLE);
					iv_note_detail1.setImageUrl(notebean.img1,
							App.getInstance().mImageLoader);
				} else {
					iv_note_detail1.setVisibility(View.GONE);
				}
				if (notebean.img2 != null && notebean.img2.length() > 0) {
					iv_note_detail2.setVisibility(View.VISIBLE);
					iv_note_detail2.setImageUrl(notebean.img2,
							App.getInstance().mImageLoader);
				} else {
					iv_note_detail2.setVisibility(View.GONE);
				}
				 if (notebean.img3 != null && notebean.img3.length() > 0) {
					 iv_note_detail3.setVisibility(View.VISIBLE);
					 iv_note_detail3.setImageUrl(notebean.img3,
					 App.getInstance().mImageLoader);
				 } else {
					 iv_note_detail3.setVisibility(View.GONE);
				 }
				if (notebean.img4 != null && notebean.img4.length() > 0) {
					iv_note_detail4.setVisibility(View.VISIBLE);
					iv_note_detail4.setImageUrl(notebean.img4,
							App.getInstance().mImageLoader);
				} else {
					iv_note_detail4.setVisibility(View.GONE);
				}
				if (notebean.img5 != null && notebean.img5.length() > 0) {
					iv_note_detail5.setVisibility(View.VISIBLE);
					iv_note_detail5.setImageUrl(notebean.img5,
							App.getInstance().mImageLoader);
				} else {
					iv_note_detail5.setVisibility(View.GONE);
				}
				loadingDialog.dismiss();
			} else {
				loadingDialog.dismiss();
			}
		}
	};

	/**
	 * A failed request only hides the loading dialog; the form stays blank and no message is
	 * shown.
	 */
	private Response.ErrorListener errListener = new Response.ErrorListener() { //错误监听的处理
		@Override
		public void onErrorResponse(VolleyError arg0) {
			loadingDialog.dismiss();
		}
	};
	private String title;
	private String content;
	private String phone;
	private String nickname;
	/**
	 * Null until a successful detail response; the edit click forwards whatever is here at that
	 * moment.
	 */
	MyNoteBean notebean;
	private String creatDate;
	private String username;
	@Override
	public void addListeners() {
		ll_back_operate.setOnClickListener(this);
		tv_note_alter.setOnClickListener(this);
		iv_note_delete.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Handles the back row, the delete icon, the edit text and the confirmation dialog's
		// positive button, since this activity is registered as the listener for all of them.
		switch (v.getId()) {
		case R.id.linear_back_operate:
			finish();
			break;
		case R.id.iv_note_delete:
			//删除留言，弹出对话框提示
			dialog = new CommonDialog(context, "", "确定是否删除？", 2);
			dialog.show();
			dialog.setPositiveListener(this);

			break;
		case R.id.tv_note_alter:

			// The edit screen receives the loaded note under "MyNote" together with its id under
			// "noteId".
			Intent alterNoteIntent = new Intent(context,AlterNoteActivity.class);
			Bundle bundle=new Bundle() ;
			bundle.putSerializable("MyNote", notebean);
			alterNoteIntent.putExtras(bundle);
			alterNoteIntent.putExtra("noteId", noteId);
			startActivity(alterNoteIntent);

			break;
		// Reached when the confirmation dialog's positive button is pressed.
		case R.id.btn_dialog_confir:
			dialog.dismiss();
			// Deletion is a GET with the id as a query parameter, built the same way as the detail
			// URL.
			String delete_url = Urls.DELETE_NOTE_URL + "?id=" + noteId;
			loadingDialog.show();
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
			request.HttpVolleyRequestGet(delete_url, BaseData.class, MyNoteBean.class, new Response.Listener<BaseData>() { 
				@Override
				public void onResponse(BaseData response) {
					loadingDialog.dismiss();
					// Only status "1" closes the screen; any other status leaves it open with the
					// loading dialog dismissed.
					if (response.status.equals("1")) {
						finish();
						Log.e("NoteDetail", "删除成功");
					}
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError arg0){
					Log.e("NoteDetail", "删除失败");
					loadingDialog.dismiss();
				}
			});
			break;
		}
	}
}
