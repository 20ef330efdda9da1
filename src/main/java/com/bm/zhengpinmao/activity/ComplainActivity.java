/*
 * Runs a complaint form with up to five attached images: the form is sent only after the images
 * have been uploaded. Tapping an add slot records that slot and opens a bottom dialog. The dialog
 * starts the camera (request 1) or the gallery (request 2). onActivityResult compresses the picked
 * bitmap, stores it as a file under the slot's key in files, and shows the preview and the delete
 * icon. Commit validates the fields, hands files to ImageUploader, and its onResultOk callback
 * calls submit, which posts the fields plus any returned image URLs. The listener closes the
 * screen when the server answers status "1".
 */
package com.bm.zhengpinmao.activity;

import android.annotation.SuppressLint;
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
import com.bm.zhengpinmao.views.NavigationBar;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * 投诉
 */
public class ComplainActivity extends BaseActivity implements
		View.OnClickListener, ImageUploader.OnResultOk, ImageUploader.OnResultErr {
	/**
	 * Held as a plain Context so that submit and the gallery query in onActivityResult can reach
	 * the content resolver and preferences.
	 */
	Context context = this;

	private NavigationBar navBar;

	private Button btn_complain_commit;
	private EditText et_complain_email, et_complain_content, et_complain_name,
			et_complain_phone, et_complain_title;
	private ImageView iv_complain_add1, iv_complain_add2, iv_complain_add3,
			iv_complain_add4, iv_complain_add5, iv_complain_delete1,
			iv_complain_delete2, iv_complain_delete3, iv_complain_delete4,
			iv_complain_delete5;
	private Button btn_cancel, btn_gallery, btn_photo;

	/**
	 * These three fields name the slot that was tapped last. onActivityResult reads them, so a
	 * camera or gallery result always lands in the slot whose add icon opened the dialog.
	 */
	private ImageView CurrentImageView_add;
	private ImageView CurrentImageView_delete;
	private String currentImage;
	private Dialog dialog;
	/**
	 * Keys run from "img1" to "img5", one per slot. Picking again for a slot overwrites its entry,
	 * and a delete click removes it. The LinkedHashMap keeps insertion order when the map is
	 * handed to the uploader.
	 */
	private final Map<String, File> files = new LinkedHashMap<String, File>();

	private ImageUploader imageUploader;
	/**
	 * Captured from the inputs at commit time and read later by submit, which runs only after the
	 * asynchronous upload reports back.
	 */
	private String complain_title, complain_content, complain_name,
			complain_phone, complain_email;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tousu);
		findViews();
		// init must run before addListeners, because addListeners registers the callbacks on the
		// imageUploader that init creates.
		init();
		addListeners();
	}

	@Override
	public void findViews() {
		navBar = (NavigationBar) findViewById(R.id.navbar);
		btn_complain_commit = (Button) findViewById(R.id.btn_complain_commit);
		et_complain_email = (EditText) findViewById(R.id.et_complain_email);
		et_complain_content = (EditText) findViewById(R.id.et_complain_content);
		et_complain_name = (EditText) findViewById(R.id.et_complain_name);
		et_complain_phone = (EditText) findViewById(R.id.et_complain_phone);
		et_complain_title = (EditText) findViewById(R.id.et_complain_title);
		iv_complain_add1 = (ImageView) findViewById(R.id.iv_complain_add1);
		iv_complain_add2 = (ImageView) findViewById(R.id.iv_complain_add2);
		iv_complain_add3 = (ImageView) findViewById(R.id.iv_complain_add3);
		iv_complain_add4 = (ImageView) findViewById(R.id.iv_complain_add4);
		iv_complain_add5 = (ImageView) findViewById(R.id.iv_complain_add5);
		iv_complain_delete1 = (ImageView) findViewById(R.id.iv_complain_delete1);
		iv_complain_delete2 = (ImageView) findViewById(R.id.iv_complain_delete2);
		iv_complain_delete3 = (ImageView) findViewById(R.id.iv_complain_delete3);
		iv_complain_delete4 = (ImageView) findViewById(R.id.iv_complain_delete4);
		iv_complain_delete5 = (ImageView) findViewById(R.id.iv_complain_delete5);
	}

	@Override
	public void init() {
		imageUploader = new ImageUploader(this);
		navBar.setTitle(R.string.complain_hint7);
	}

	@Override
	public void addListeners() {
		btn_complain_commit.setOnClickListener(this);
		iv_complain_add1.setOnClickListener(this);
		iv_complain_add2.setOnClickListener(this);
		iv_complain_add3.setOnClickListener(this);
		iv_complain_add4.setOnClickListener(this);
		iv_complain_add5.setOnClickListener(this);
		iv_complain_delete1.setOnClickListener(this);
		iv_complain_delete2.setOnClickListener(this);
		iv_complain_delete3.setOnClickListener(this);
		iv_complain_delete4.setOnClickListener(this);
		iv_complain_delete5.setOnClickListener(this);
		imageUploader.setOnResultErrListener(this);
		imageUploader.setOnResultOkListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each add case records the target preview, its delete icon and its map key before the
		// chooser dialog opens.
		case R.id.iv_complain_add1:
			CurrentImageView_add = iv_complain_add1;
			CurrentImageView_delete = iv_complain_delete1;
			currentImage = "img1";
			DisplayPhoto();
			break;

		// Each delete case restores the placeholder, hides the delete icon and drops the slot's
		// file, so that image is not uploaded.
		case R.id.iv_complain_delete1:
			iv_complain_add1.setImageResource(R.drawable.complain_add);
			iv_complain_delete1.setVisibility(View.GONE);
			files.remove("img1");
			break;

		case R.id.iv_complain_add2:
			CurrentImageView_add = iv_complain_add2;
			CurrentImageView_delete = iv_complain_delete2;
			currentImage = "img2";
			DisplayPhoto();
			break;

		case R.id.iv_complain_delete2:
			iv_complain_add2.setImageResource(R.drawable.complain_add);
			iv_complain_delete2.setVisibility(View.GONE);
			files.remove("img2");
			break;

		case R.id.iv_complain_add3:
			CurrentImageView_add = iv_complain_add3;
			CurrentImageView_delete = iv_complain_delete3;
			currentImage = "img3";
			DisplayPhoto();
			break;

		case R.id.iv_complain_delete3:
			iv_complain_add3.setImageResource(R.drawable.complain_add);
			iv_complain_delete3.setVisibility(View.GONE);
			files.remove("img3");
			break;

		case R.id.iv_complain_add4:
			CurrentImageView_add = iv_complain_add4;
			CurrentImageView_delete = iv_complain_delete4;
			currentImage = "img4";
			DisplayPhoto();
			break;

		case R.id.iv_complain_delete4:
			iv_complain_add4.setImageResource(R.drawable.complain_add);
			iv_complain_delete4.setVisibility(View.GONE);
			files.remove("img4");
			break;

		case R.id.iv_complain_add5:
			CurrentImageView_add = iv_complain_add5;
			CurrentImageView_delete = iv_complain_delete5;
			currentImage = "img5";
			DisplayPhoto();
			break;

		case R.id.iv_complain_delete5:
			iv_complain_add5.setImageResource(R.drawable.complain_add);
			iv_complain_delete5.setVisibility(View.GONE);
			files.remove("img5");
			break;

		// Title and content must be non-blank and the phone must pass Tools.validatePhone; name
		// and email are not checked. A failed check shows a toast and breaks before anything is
		// uploaded.
		case R.id.btn_complain_commit:
			complain_title = et_complain_title.getText().toString();
			complain_content = et_complain_content.getText().toString();
			complain_name = et_complain_name.getText().toString();
			complain_phone = et_complain_phone.getText().toString();
			complain_email = et_complain_email.getText().toString();
			if (Tools.isNull(complain_title.trim())) {
				ToastMgr.display(R.string.complain_hint8, 2);
				break;
			}
			if (Tools.isNull(complain_content.trim())) {
				ToastMgr.display(R.string.complain_hint9, 2);
				break;
			}
			if (!Tools.validatePhone(complain_phone.trim())) {
				ToastMgr.display("号码不正确", 2);
				break;
			}
			// The loading dialog stays up until onResultErr, the listener or errListener dismisses
			// it.
			loadingDialog.show();
			// files is passed even when no slot is filled; the outcome arrives through onResultOk
			// or onResultErr.
			imageUploader.post(files);
			break;

		// These three buttons live in the dialog built by DisplayPhoto; they share this listener,
		// so they are handled in the same switch.
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		// Request code 2 selects the gallery branch in onActivityResult.
		case R.id.btn_gallery:
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, 2);
			dialog.dismiss();
			break;

		case R.id.btn_photo:
			Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// Request code 1 selects the camera branch. No output URI is supplied, so the camera
			// returns a small bitmap in the "data" extra.
			startActivityForResult(photoIntent, 1);
			dialog.dismiss();
			break;

		default:
			break;
		}
	}

	@SuppressLint("InflateParams")
	private void DisplayPhoto() {
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog,
				null);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_gallery = (Button) view.findViewById(R.id.btn_gallery);
		btn_photo = (Button) view.findViewById(R.id.btn_photo);
		btn_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_gallery.setOnClickListener(this);

		dialog = new Dialog(this, R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();

		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;

		// Applies the edited attributes so the position and size take effect before show.
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	/**
	 * A touch-down that reaches the activity itself hides the soft keyboard for whichever view
	 * holds focus.
	 */
	public boolean onTouchEvent(MotionEvent event) {

		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (this.getCurrentFocus() != null
					&& this.getCurrentFocus().getWindowToken() != null) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(this.getCurrentFocus()
						.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}

		return super.onTouchEvent(event);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The returned thumbnail is compressed and written to a file, and the file
				// replaces any earlier one for the same slot.
				Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
				cameraBitmap = imageUploader.compressBitmap(cameraBitmap);
				try {
					files.put(currentImage,
							imageUploader.bitmapTofile(cameraBitmap));
				} catch (IOException e) {
					e.printStackTrace();
				}
				CurrentImageView_add.setImageBitmap(cameraBitmap);
				CurrentImageView_delete.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// Resolves the picked content URI to a file path through the MediaStore DATA
				// column. It then decodes the image at full size (inSampleSize 1) before
				// compressing it.
				Uri uri = data.getData();
				Cursor cursor = context.getContentResolver().query(uri, null,
						null, null, null);
				cursor.moveToFirst();
				String imgPath = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				cursor.close();
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = 1;
				Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);
				bitmap = imageUploader.compressBitmap(bitmap);
				try {
					files.put(currentImage, imageUploader.bitmapTofile(bitmap));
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

	/**
	 * memberId is sent only for a logged-in user with a non-empty ID, and username and phone only
	 * when non-empty. Title, content and email are always sent. Image URLs are merged only when
	 * the upload status is "1". For example, an entry img1→url becomes the parameter img1=url
	 * alongside the text fields.
	 */
	private void submit(ImageUrls urls) {
		String url = Urls.COMPLAINT_URL;
		String userID = SharedPreferencesHelper.getInstance(context)
				.getUserID();
		HashMap<String, String> params = new HashMap<String, String>();
		if (userID != null && userID.length() > 0) {
			params.put("memberId", userID);
		}
		params.put("title", complain_title);
		params.put("content", complain_content);
		params.put("email", complain_email);
		if (complain_name != null && complain_name.length() > 0) {
			params.put("username", complain_name);
		}
		if (complain_phone != null && complain_phone.length() > 0) {
			params.put("phone", complain_phone);
		}
		if (urls != null && urls.status.equals("1")) {
			for (Map.Entry<String, String> en : urls.urls.entrySet()) {
				params.put(en.getKey(), en.getValue());
			}
		}
		System.out.println(params.toString());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<>(this,
				false);
		request.HttpVolleyRequestPost(url, params, BaseData.class, null,
				listener, errListener);
	}

	/**
	 * A failed upload stops the flow: the complaint is not submitted and the uploader's cache is
	 * cleared.
	 */
	@Override
	public void onResultErr(int key, int resultCode, String data) {
		loadingDialog.dismiss();
		ToastMgr.display("图片上传失败", 2);
		imageUploader.clearCache();
	}

	@Override
	public void onResultOk(int key, int resultCode, String data) {
		// 201: nothing was uploaded, 200: uploaded image urls are in data
		if (resultCode == 201) {
			submit(null);
		} else if (resultCode == 200) {
			submit(imageUploader.dataToUrls(data));
		}
		imageUploader.clearCache();
	}

	/**
	 * Status "1" shows a success toast and closes the screen; any other status keeps the form for
	 * another try. The loading dialog is dismissed in both cases.
	 */
	private Response.Listener<BaseData> listener = new Response.Listener<BaseData>() {
		@Override
		public void onResponse(BaseData data) {
			if (data.status.equals("1")) {
				ToastMgr.display("提交成功", 2);
				finish();
			} else {
				ToastMgr.display("提交失败", 2);
			}
			loadingDialog.dismiss();
		}
	};
	/**
	 * A network or parse error only dismisses the loading dialog; the form stays as it was.
	 */
	private Response.ErrorListener errListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError err) {
			loadingDialog.dismiss();
		}
	};
}
