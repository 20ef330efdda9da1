/*
 * Collects a post made of a title, content, an optional name and phone, and up to five photos,
 * then sends it in two stages. Each of five add slots opens a camera-or-gallery chooser. The
 * chosen image is compressed, written to a file and stored in `files` under that slot's key, and
 * the slot's delete button removes it. On commit, `uploader.post(files)` runs first; its success
 * callback calls submit, which posts the form fields plus any returned image URL fields to
 * Urls.SEND_NOTE_URL. The loading dialog stays up from commit until an upload failure or the final
 * response or error.
 */
package com.bm.zhengpinmao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.ImageUrls;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.ImageUploader;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.views.NavigationBar;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import com.bm.zhengpinmao.utils.constant.Urls;

public class SendAskBuyActivity extends BaseActivity implements View.OnClickListener, ImageUploader.OnResultOk,
		ImageUploader.OnResultErr {

	private NavigationBar navBar;
	private ImageView iv_send_ask_add1, iv_send_ask_add2, iv_send_ask_add3, iv_send_ask_add4, iv_send_ask_add5;
	private ImageView iv_send_ask_delete1, iv_send_ask_delete2, iv_send_ask_delete3, iv_send_ask_delete4, iv_send_ask_delete5;
	private Button btn_cancel, btn_gallery, btn_photo;
	private Dialog dialog;
	private ImageUploader uploader;
	/**
	 * Keyed by slot name ("img1".."img5"), so picking again for a slot replaces its file and there
	 * are never more than five entries; the LinkedHashMap keeps slots in the order they were first
	 * filled.
	 */
	private Map<String, File> files = new LinkedHashMap<String, File>();
	/**
	 * Set by the add click before the chooser opens and read in onActivityResult, so a result is
	 * always stored under the slot tapped last.
	 */
	private String currentImage;
	private EditText et_send_ask_title, et_send_ask_content, et_send_ask_name, et_send_ask_phone;
	private Button btn_send_ask_commit;
	/**
	 * Captured at commit time and read later by submit, so edits made while the upload runs are
	 * not sent.
	 */
	private String title, content, name, phone, status; // 上传参数
	private LoadingDialog loadingDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_send_ask_buy);
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navBar = (NavigationBar) findViewById(R.id.navbar);
		btn_send_ask_commit = (Button) findViewById(R.id.btn_send_ask_commit);
		et_send_ask_title = (EditText) findViewById(R.id.et_send_ask_title);
		et_send_ask_content = (EditText) findViewById(R.id.et_send_ask_content);
		et_send_ask_name = (EditText) findViewById(R.id.et_send_ask_name);
		et_send_ask_phone = (EditText) findViewById(R.id.et_send_ask_phone);
		iv_send_ask_add1 = (ImageView) findViewById(R.id.iv_send_ask_add1);
		iv_send_ask_add2 = (ImageView) findViewById(R.id.iv_send_ask_add2);
		iv_send_ask_add3 = (ImageView) findViewById(R.id.iv_send_ask_add3);
		iv_send_ask_add4 = (ImageView) findViewById(R.id.iv_send_ask_add4);
		iv_send_ask_add5 = (ImageView) findViewById(R.id.iv_send_ask_add5);
		iv_send_ask_delete1 = (ImageView) findViewById(R.id.iv_send_ask_delete1);
		iv_send_ask_delete2 = (ImageView) findViewById(R.id.iv_send_ask_delete2);
		iv_send_ask_delete3 = (ImageView) findViewById(R.id.iv_send_ask_delete3);
		iv_send_ask_delete4 = (ImageView) findViewById(R.id.iv_send_ask_delete4);
		iv_send_ask_delete5 = (ImageView) findViewById(R.id.iv_send_ask_delete5);
	}

	@Override
	public void init() {
		navBar.setTitle("");
		uploader = new ImageUploader(this);
		loadingDialog = new LoadingDialog(context, "正在发送请稍候");
	}

	@Override
	public void addListeners() {
		btn_send_ask_commit.setOnClickListener(this);
		iv_send_ask_add1.setOnClickListener(this);
		iv_send_ask_add2.setOnClickListener(this);
		iv_send_ask_add3.setOnClickListener(this);
		iv_send_ask_add4.setOnClickListener(this);
		iv_send_ask_add5.setOnClickListener(this);
		iv_send_ask_delete1.setOnClickListener(this);
		iv_send_ask_delete2.setOnClickListener(this);
		iv_send_ask_delete3.setOnClickListener(this);
		iv_send_ask_delete4.setOnClickListener(this);
		iv_send_ask_delete5.setOnClickListener(this);
		uploader.setOnResultErrListener(this);
		uploader.setOnResultOkListener(this);
	}

	/**
	 * This field initializer runs at construction, before onCreate, so it is already set when init
	 * builds the loading dialog and when submit reads preferences.
	 */
	Context context = this;
	/**
	 * The preview and delete views of the slot being filled; onActivityResult shows the bitmap and
	 * the delete button through these.
	 */
	private ImageView CurrentImageView_add;
	private ImageView CurrentImageView_delete;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_send_ask_add1: {
			CurrentImageView_add = iv_send_ask_add1;
			CurrentImageView_delete = iv_send_ask_delete1;
			// Example: tapping slot 1 sets the key to "img1", so a later photo lands in files
			// under "img1" and its preview shows in iv_send_ask_add1.
			currentImage = "img1";
			DisplayPhoto();
			break;
		}
		case R.id.iv_send_ask_delete1: {
			iv_send_ask_add1.setImageResource(R.drawable.complain_add);
			iv_send_ask_delete1.setVisibility(View.GONE);
			// Drops the slot's file from the next upload; removing a key that was never added
			// changes nothing.
			files.remove("img1");
			break;
		}
		case R.id.iv_send_ask_add2: {
			CurrentImageView_add = iv_send_ask_add2;
			CurrentImageView_delete = iv_send_ask_delete2;
			currentImage = "img2";
			DisplayPhoto();
			break;
		}
		case R.id.iv_send_ask_delete2: {
			iv_send_ask_add2.setImageResource(R.drawable.complain_add);
			iv_send_ask_delete2.setVisibility(View.GONE);
			files.remove("img2");
			break;
		}
		case R.id.iv_send_ask_add3: {
			CurrentImageView_add = iv_send_ask_add3;
			CurrentImageView_delete = iv_send_ask_delete3;
			currentImage = "img3";
			DisplayPhoto();
			break;
		}
		case R.id.iv_send_ask_delete3: {
			iv_send_ask_add3.setImageResource(R.drawable.complain_add);
			iv_send_ask_delete3.setVisibility(View.GONE);
			files.remove("img3");
			break;
		}
		case R.id.iv_send_ask_add4: {
			CurrentImageView_add = iv_send_ask_add4;
			CurrentImageView_delete = iv_send_ask_delete4;
			currentImage = "img4";
			DisplayPhoto();
			break;
		}
		case R.id.iv_send_ask_delete4: {
			iv_send_ask_add4.setImageResource(R.drawable.complain_add);
			iv_send_ask_delete4.setVisibility(View.GONE);
			files.remove("img4");
			break;
		}
		case R.id.iv_send_ask_add5: {
			CurrentImageView_add = iv_send_ask_add5;
			CurrentImageView_delete = iv_send_ask_delete5;
			currentImage = "img5";
			DisplayPhoto();
			break;
		}
		case R.id.iv_send_ask_delete5: {
			iv_send_ask_add5.setImageResource(R.drawable.complain_add);
			iv_send_ask_delete5.setVisibility(View.GONE);
			files.remove("img5");
			break;
		}
		case R.id.btn_send_ask_commit:
			// Only title and content are required; name, phone and photos may stay empty.
			if (Tools.isNull(et_send_ask_title.getText().toString().trim())) {
				ToastMgr.display("标题不能为空", 2);
				break;
			}
			if (Tools.isNull(et_send_ask_content.getText().toString().trim())) {
				ToastMgr.display("请输入内容", 2);
				break;
			}
			// The checks above trimmed the text, but the stored values keep any surrounding
			// whitespace.
			title = et_send_ask_title.getText().toString();
			content = et_send_ask_content.getText().toString();
			phone = et_send_ask_phone.getText().toString();
			name = et_send_ask_name.getText().toString();
			loadingDialog.show();
			// files may be empty; the result then arrives through onResultOk, which submits
			// without image fields when the code is 201.
			uploader.post(files);
			break;
		// These three buttons exist only inside the dialog built by DisplayPhoto, so dialog is set
		// whenever one of them is clicked.
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		case R.id.btn_gallery:
			Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			// Request code 2 means gallery and 1 means camera; onActivityResult switches on these
			// same numbers.
			startActivityForResult(i, 2);
			dialog.dismiss();
			break;
		case R.id.btn_photo:
			Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(photoIntent, 1);
			dialog.dismiss();
			break;
		}
	}

	/**
	 * Builds a new chooser dialog on every add tap; its buttons route back into onClick. The
	 * window is made full width, wrap-content height, with x at 0 and y at the display height.
	 */
	private void DisplayPhoto() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_gallery = (Button) view.findViewById(R.id.btn_gallery);
		btn_photo = (Button) view.findViewById(R.id.btn_photo);

		btn_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_gallery.setOnClickListener(this);
		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.FILL_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// Applies the edited window attributes to the dialog before it is shown.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// -1 is the value of RESULT_OK.
			if (resultCode == -1) {
				// A camera intent without an output URI returns only a small bitmap in the "data"
				// extra.
				Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
				cameraBitmap = uploader.compressBitmap(cameraBitmap);
				try {
					files.put(currentImage, uploader.bitmapTofile(cameraBitmap));
				} catch (IOException e) {
					e.printStackTrace();
					ToastMgr.display("图片保存失败", 2);
					// When saving fails, break skips the preview update, so the slot keeps its add
					// image and no file is stored.
					break;
				}
				CurrentImageView_add.setImageBitmap(cameraBitmap);
				CurrentImageView_delete.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				// Looks up the file path of the picked content URI through the media DATA column,
				// then decodes the file at that path.
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				cursor.moveToFirst();
				int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
				String picturePath = cursor.getString(columnIndex);
				cursor.close();
				Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
				bitmap = uploader.compressBitmap(bitmap);
				try {
					files.put(currentImage, uploader.bitmapTofile(bitmap));
				} catch (IOException e) {
					e.printStackTrace();
				}
				CurrentImageView_add.setImageBitmap(bitmap);
				CurrentImageView_delete.setVisibility(View.VISIBLE);
			}

			break;
		default:
			break;
		}
	}

	// 软件盘消失
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// On any touch down that reaches the activity, hides the soft keyboard of the focused
		// view, if there is one with a window token.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if ((SendAskBuyActivity.this).getCurrentFocus() != null)
				if ((SendAskBuyActivity.this).getCurrentFocus().getWindowToken() != null)
					((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).hideSoftInputFromWindow((SendAskBuyActivity.this).getCurrentFocus().getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);
		}
		return super.onTouchEvent(event);
	}

	/**
	 * 上传数据
	 */
	private void submit(ImageUrls urls) {
		// Called only from onResultOk, after the image stage, with null when there are no image
		// URLs.
		HashMap<String, String> params = new HashMap<String, String>();
		String memberId = SharedPreferencesHelper.getInstance(context).getUserID();
		// Optional values are left out rather than sent as empty strings.
		if (memberId != null && memberId.length() > 0)
			params.put("memberId", memberId);
		params.put("title", title);
		params.put("content", content);
		if (name != null && name.length() > 0)
			params.put("username", name);
		if (phone != null && phone.length() > 0)
			params.put("phone", phone);
		// The stored location is always sent as areaname.
		params.put("areaname", SharedPreferencesHelper.getInstance(context).getLocation());
		// 如果上传的有数据，加入到请求参数中
		if (urls != null && urls.status.equals("1")) {
			Iterator iter = urls.urls.entrySet().iterator();
			while (iter.hasNext()) {
				Map.Entry entry = (Map.Entry) iter.next();
				Object key = entry.getKey();
				Object val = entry.getValue();
				params.put((String) key, (String) val);
			}
		}
		System.out.println(params.toString());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
		// The reply is parsed as BaseData and goes to listener, or errListener on a network
		// failure.
		request.HttpVolleyRequestPost(Urls.SEND_NOTE_URL, params, BaseData.class, null,
				listener, errListener);
	}

	/**
	 * 图片上传失败回调
	 */
	@Override
	public void onResultErr(int key, int resultCode, String data) {
		// Leaves the form and files as they are, so the user can commit again.
		loadingDialog.dismiss();
		ToastMgr.display("图片上传失败", 2);
		uploader.clearCache();
	}

	/**
	 * 上传图片成功后回调
	 */
	@Override
	public void onResultOk(int key, int resultCode, String data) {
		System.out.println(data);
		// Example: with no photos the uploader reports 201 and the post goes out with text fields
		// only; 200 means data holds the URL reply, which dataToUrls parses.
		if (resultCode == 201) { // 没有图片，直接提交数据
			submit(null);
		} else if (resultCode == 200) { // 有图片放回图片地址字段,提交数据
			submit(uploader.dataToUrls(data));
		}
		// The cache is cleared right after submit is called; submit does not wait for its request
		// to finish.
		uploader.clearCache();
	}

	private Response.Listener<BaseData> listener = new Response.Listener<BaseData>() {
		@Override
		public void onResponse(BaseData data) {
			// Status "1" closes the screen; any other status leaves the form open so it can be
			// sent again.
			if (data.status.equals("1")) {
				ToastMgr.display("提交成功", 2);
				finish();
			} else
				ToastMgr.display("提交失败", 2);
			loadingDialog.dismiss();
		}
	};

	private Response.ErrorListener errListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError err) {
			// Network errors only close the loading dialog; no message is shown.
			loadingDialog.dismiss();
		}
	};
}
