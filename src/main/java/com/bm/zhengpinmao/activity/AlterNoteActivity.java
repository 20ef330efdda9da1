/*
 * Lets the user edit or delete a note passed in by the launching Intent. Each of five image slots
 * opens a bottom dialog to pick a camera shot or gallery picture. The picture is compressed,
 * written to a file and kept in the files map under that slot's key. Sending hands the map to
 * ImageUploader, and its onResultOk callback then calls submit, which posts the text fields, any
 * returned image URLs and stored user data. Deleting asks for confirmation in a CommonDialog and
 * sends a GET with the note id.
 */
package com.bm.zhengpinmao.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.ImageUrls;
import com.bm.zhengpinmao.bean.MyNoteBean;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.BitmapHelper;
import com.bm.zhengpinmao.utils.ImageUploader;
import com.bm.zhengpinmao.utils.MultiFileUploadUtil;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.CommonDialog;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import com.bm.zhengpinmao.utils.constant.Urls;

public class AlterNoteActivity extends BaseActivity implements View.OnClickListener,ImageUploader.OnResultOk,ImageUploader.OnResultErr,MultiFileUploadUtil.OnUploadProcessListener{

	/**
	 * Refers to this same activity instance; inner listeners use it where a Context is needed.
	 */
	Context context = this;
	private LinearLayout linear_back_operate;
	private ImageView iv_alterNote_add1,iv_alterNote_add2,iv_alterNote_add3,iv_alterNote_add4,iv_alterNote_add5;
	private ImageView iv_note_delete;
	private EditText et_alterName_phone,et_alterNote_name,et_alterNote_content,et_alterNote_title;
	private TextView tv_note_send;
	private ImageView iv_alterNote_delete1,iv_alterNote_delete2,iv_alterNote_delete3,iv_alterNote_delete4,iv_alterNote_delete5;
	/**
	 * Raw text read only for the empty checks in the send branch; title and content are read again
	 * into the fields below before uploading.
	 */
	private String AlterNoteTiltle,AlterNoteContent,AlterNotePhone,AlterNoteName;
	private Dialog dialog;
	private Button btn_galleey,btn_photo,btn_cancel;
	private ImageUploader uploader;
	/**
	 * Snapshot of the form taken when send is tapped. submit reads these later, after the
	 * asynchronous image upload reports back, so edits made in between are not sent. status holds
	 * the value parsed in onUploadDone.
	 */
	private String title,content,phone,username,status;
	private MyNoteBean mynote;
	/**
	 * Defaults to -1 when the Intent has no noteId extra; the value is sent as the id in both the
	 * delete URL and the edit post.
	 */
	private int noteId;
	private CommonDialog commonDialog;
	/**
	 * Slot chosen by the last tap on an add image; onActivityResult writes the picked picture into
	 * this view, shows the matching delete icon and stores the file under currentImage.
	 */
	private ImageView CurrentImageView_add;
	private ImageView CurrentImageView_delete;
	private String currentImage;

	/**
	 * Maps slot key (img1 to img5) to image file. LinkedHashMap keeps slots in the order they were
	 * first filled. Picking again for the same slot replaces its file in place, and a delete tap
	 * removes the key so that image is not uploaded.
	 */
	private Map<String,File> files = new LinkedHashMap<String,File>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_alter_note);
		Intent intent = getIntent();
		noteId = intent.getIntExtra("noteId",-1);
		// init dereferences mynote, so the launching Intent must carry a MyNote extra or onCreate
		// fails.
		mynote = (MyNoteBean) intent.getSerializableExtra("MyNote");
		// Views must be found before init fills them, and init must run before addListeners, which
		// needs the uploader created there.
		findViews();
		init();
		addListeners();
	}

	@Override
	public void findViews(){
		linear_back_operate = (LinearLayout) findViewById(R.id.linear_back_operate);
		
		iv_alterNote_add1 = (ImageView) findViewById(R.id.iv_alterNote_add1);
		iv_alterNote_add2 = (ImageView) findViewById(R.id.iv_alterNote_add2);
		iv_alterNote_add3 = (ImageView) findViewById(R.id.iv_alterNote_add3);
		iv_alterNote_add4 = (ImageView) findViewById(R.id.iv_alterNote_add4);
		iv_alterNote_add5 = (ImageView) findViewById(R.id.iv_alterNote_add5);
		
		iv_note_delete = (ImageView) findViewById(R.id.iv_note_delete);
		
		et_alterName_phone = (EditText) findViewById(R.id.et_alterNote_phone);
		et_alterNote_name = (EditText) findViewById(R.id.et_alterNote_name);
		et_alterNote_content = (EditText) findViewById(R.id.et_alterNote_content);
		et_alterNote_title = (EditText) findViewById(R.id.et_alterNote_title);
		
		tv_note_send = (TextView) findViewById(R.id.tv_note_send);
		
		iv_alterNote_delete1 = (ImageView) findViewById(R.id.iv_alterNote_delete1);
		iv_alterNote_delete2 = (ImageView) findViewById(R.id.iv_alterNote_delete2);
		iv_alterNote_delete3 = (ImageView) findViewById(R.id.iv_alterNote_delete3);
		iv_alterNote_delete4 = (ImageView) findViewById(R.id.iv_alterNote_delete4);
		iv_alterNote_delete5 = (ImageView) findViewById(R.id.iv_alterNote_delete5);
		
	}

	@Override
	public void init(){
		et_alterNote_content.setText(mynote.content);
		et_alterNote_title.setText(mynote.title);
		et_alterNote_name.setText(mynote.username);
		et_alterName_phone.setText(mynote.phone);
		uploader = new ImageUploader(this);
	}
	
	@Override
	public void addListeners(){
		linear_back_operate.setOnClickListener(this);
		iv_note_delete.setOnClickListener(this);
		tv_note_send.setOnClickListener(this);
		
		iv_alterNote_add1.setOnClickListener(this);
		iv_alterNote_add2.setOnClickListener(this);
		iv_alterNote_add3.setOnClickListener(this);
		iv_alterNote_add4.setOnClickListener(this);
		iv_alterNote_add5.setOnClickListener(this);
		
		iv_alterNote_delete1.setOnClickListener(this);
		iv_alterNote_delete2.setOnClickListener(this);
		iv_alterNote_delete3.setOnClickListener(this);
		iv_alterNote_delete4.setOnClickListener(this);
		iv_alterNote_delete5.setOnClickListener(this);
		
		// Both ImageUploader callbacks land in this activity's onResultOk and onResultErr.
		uploader.setOnResultErrListener(this);
		uploader.setOnResultOkListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.linear_back_operate:
			finish();
			break;
		case R.id.iv_note_delete:
			// The dialog's positive listener is this activity, so the confirm tap comes back
			// through onClick and is handled by the btn_dialog_confir case.
			commonDialog = new CommonDialog(context, "", "确定是否删除？", 2);
			commonDialog.show();
			commonDialog.setPositiveListener(this);
			break;
		case R.id.tv_note_send:
			AlterNoteTiltle = et_alterNote_title.getText().toString();
			AlterNoteContent = et_alterNote_content.getText().toString();
			// The trimmed text is checked here, but the untrimmed values are what get stored and
			// sent.
			if (Tools.isNull(AlterNoteTiltle.trim())) {
				ToastMgr.display("标题不能为空", 2);
				return;
			}
			if (Tools.isNull(AlterNoteContent.trim())) {
				ToastMgr.display("请输入内容", 2);
				return;
			}
			title = et_alterNote_title.getText().toString();
			content = et_alterNote_content.getText().toString();
			phone = et_alterName_phone.getText().toString();
			username = et_alterNote_name.getText().toString();
			// No text is posted here; it goes only after ImageUploader reports back through
			// onResultOk, which calls submit.
			uploader.post(files);
			break;
		// Each add case records which slot is being filled and opens the source chooser; the slot
		// key must match the one its delete case removes.
		case R.id.iv_alterNote_add1:
			CurrentImageView_add = iv_alterNote_add1;
			CurrentImageView_delete = iv_alterNote_delete1;
			currentImage = "img1";
			DisplayPhoto();
			break;
		case R.id.iv_alterNote_delete1:
			// Restores the placeholder and drops the slot's file so it is not uploaded.
			iv_alterNote_add1.setImageResource(R.drawable.complain_add);
			iv_alterNote_delete1.setVisibility(View.GONE);
			files.remove("img1");
			break;
		case R.id.iv_alterNote_add2:
			DisplayPhoto();
			CurrentImageView_add = iv_alterNote_add2;
			CurrentImageView_delete = iv_alterNote_delete2;
			currentImage = "img2";
			break;
		case R.id.iv_alterNote_delete2:
			iv_alterNote_add2.setImageResource(R.drawable.complain_add);
			iv_alterNote_delete2.setVisibility(View.GONE);
			files.remove("img2");
			break;
		case R.id.iv_alterNote_add3:
			DisplayPhoto();
			CurrentImageView_add = iv_alterNote_add3;
			CurrentImageView_delete = iv_alterNote_delete3;
			currentImage = "img3";
			break;
		case R.id.iv_alterNote_delete3:
			iv_alterNote_add3.setImageResource(R.drawable.complain_add);
			iv_alterNote_delete3.setVisibility(View.GONE);
			files.remove("img3");
			break;
		case R.id.iv_alterNote_add4:
			DisplayPhoto();
			CurrentImageView_add = iv_alterNote_add4;
			CurrentImageView_delete = iv_alterNote_delete4;
			currentImage = "img4";
			break;
		case R.id.iv_alterNote_delete4:
			iv_alterNote_add4.setImageResource(R.drawable.complain_add);
			iv_alterNote_delete4.setVisibility(View.GONE);
			files.remove("img4");
			break;
		case R.id.iv_alterNote_add5:
			DisplayPhoto();
			CurrentImageView_add = iv_alterNote_add5;
			CurrentImageView_delete = iv_alterNote_delete5;
			currentImage = "img5";
			break;
		case R.id.iv_alterNote_delete5:
			iv_alterNote_add5.setImageResource(R.drawable.complain_add);
			iv_alterNote_delete5.setVisibility(View.GONE);
			files.remove("img5");
			break;
		// Confirmed delete: a GET with the note id as a query parameter, so noteId 42 gives the
		// URL suffix ?id=42.
		case R.id.btn_dialog_confir:
			String delete_url = Urls.DELETE_NOTE_URL + "?id="+noteId;
			HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
			request.HttpVolleyRequestGet(delete_url, BaseData.class, MyNoteBean.class, listener, errListener);
			commonDialog.dismiss();
			break;
		case R.id.btn_cancel:
			dialog.dismiss();
			break;
		// A gallery pick returns under request code 2 and the camera under 1; onActivityResult
		// switches on these codes.
		case R.id.btn_gallery:
			dialog.dismiss();
			Intent galleryIntent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			startActivityForResult(galleryIntent, 2);
			break;
		case R.id.btn_photo:
			Intent photoIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			startActivityForResult(photoIntent, 1);
			dialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Delete response: the user is sent to MyNoteActivity and this screen is closed whatever the
	 * status; status 1 only adds a log line.
	 */
	private Response.Listener<BaseData> listener = new Response.Listener<BaseData>() {

		@Override
		public void onResponse(BaseData response) {
			if (response.status .equals("1")) {
				Log.e("yzh", "删除成功");
			}
			Intent backIntent2 = new Intent(context, MyNoteActivity.class);
			startActivity(backIntent2);
			finish();
		}
	};
	
	/**
	 * On a network failure the screen stays open and only a log line is written.
	 */
	private Response.ErrorListener errListener = new Response.ErrorListener() {
		@Override
		public void onErrorResponse(VolleyError arg0) {
			Log.e("yzh", "删除失败");
		}
	};

	/**
	 * Builds a new chooser dialog on each call; its three buttons route back to onClick, where
	 * they dismiss it.
	 */
	private void DisplayPhoto(){
		View view = getLayoutInflater().inflate(R.layout.photo_choose_dialog, null);
		btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		btn_galleey = (Button) view.findViewById(R.id.btn_gallery);
		btn_photo = (Button) view.findViewById(R.id.btn_photo);
		btn_photo.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		btn_galleey.setOnClickListener(this);
		dialog = new Dialog(this,R.style.transparentFrameWindowStyle);
		dialog.setContentView(view, new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		Window window = dialog.getWindow();
		// 设置显示动画
		window.setWindowAnimations(R.style.main_menu_animstyle);
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		// Setting y to the screen height, with a full-width and wrap-height layout, places the
		// dialog at the bottom edge.
		wl.y = getWindowManager().getDefaultDisplay().getHeight();
		wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
		wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		// 设置显示位置
		dialog.onWindowAttributesChanged(wl);
		// 设置点击外围解散
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
	}

	// 处理activity回调事件并且将图片存储为文件
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			if (resultCode == RESULT_OK) {
				// The camera Intent gives no output URI, so the result carries a small bitmap in
				// the data extra.
				Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
				cameraBitmap = uploader.compressBitmap(cameraBitmap);
				try {
					// If writing the file fails, the map is left unchanged but the preview below
					// is still shown.
					files.put(currentImage, uploader.bitmapTofile(cameraBitmap));
				} catch (IOException e) {
					e.printStackTrace();
				}
				CurrentImageView_add.setImageBitmap(cameraBitmap);
				CurrentImageView_delete.setVisibility(View.VISIBLE);
			}
			break;
		case 2:
			if (resultCode == RESULT_OK) {
				// The gallery result is a content URI; the file path is read from the MediaStore
				// DATA column of the first row and decoded from disk.
				Uri selectedImage = data.getData();
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(
						selectedImage, null, null, null, null);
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
		default:
			break;
		}
	}
	
	// 点击屏幕时关闭软键盘
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches that reach the activity, meaning no child view consumed them, hide the soft
		// keyboard on finger down.
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (getCurrentFocus() != null)
				if (getCurrentFocus().getWindowToken() != null) {
					InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(getCurrentFocus()
							.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}

		}
		return super.onTouchEvent(event);
	}

	/**
	 * Edit response: the screen closes on both success and failure and only the toast differs. On
	 * a network error (below) it stays open, so send can be tapped again.
	 */
	private Response.Listener<BaseData> uploaderlistener = new Response.Listener<BaseData>() {
		@Override
		public void onResponse(BaseData data) {
			if (data.status.equals("1")) {
				ToastMgr.display("提交成功", 2);
				finish();
			} else {
				ToastMgr.display("提交失败", 2);
				finish();
			}
		}
	};

	private Response.ErrorListener uploadererrListener = new Response.ErrorListener() {

		@Override
		public void onErrorResponse(VolleyError err) {
			ToastMgr.display("提交失败", 2);
		}
	};

	/**
	 * Builds the edit form. memberId and areaname come from SharedPreferencesHelper and id from
	 * the Intent. Title and content are always sent, and username and phone only when non-empty.
	 * Image URLs are merged only when the upload result has status 1, each entry becoming its own
	 * form field, so a key equal to a fixed field name would overwrite it.
	 */
	private void submit(ImageUrls urls) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("memberId", SharedPreferencesHelper.getInstance(context).getUserID());
		params.put("id", noteId+"");
		params.put("title", title);
		params.put("content", content);
		if (username!=null && username.length()>0) {
			params.put("username", username);
		}
		if (phone!=null && phone.length()>0) {
			params.put("phone", phone);
		}
		params.put("areaname", SharedPreferencesHelper.getInstance(context).getLocation());
		if (urls != null && urls.status.equals("1")) {
			for (Map.Entry<String, String> entry : urls.urls.entrySet()) {
				params.put(entry.getKey(), entry.getValue());
			}
		}
		System.out.println(params.toString());
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(this, false);
		
		request.HttpVolleyRequestPost(Urls.ALERT_NOTE_URL, params,
				BaseData.class, null, uploaderlistener, uploadererrListener);
	}
	/**
	 * Upload failure: no text is posted and the uploader cache is cleared.
	 */
	@Override
	public void onResultErr(int key, int resultCode, String data) {
		ToastMgr.display("图片上传失败", 2);
		uploader.clearCache();
	}

	@Override
	public void onResultOk(int key, int resultCode, String data) {
		System.out.println(data);
		if(resultCode==201){
			submit(null);
		}else if(resultCode==200){
			ImageUrls urls = uploader.dataToUrls(data);
			submit(urls);
		}
		uploader.clearCache();
	}

	// 等比例缩放图片，较长的一边缩放到750
	public Bitmap Fitbitmap(Bitmap bitmap) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		options.inJustDecodeBounds = false;
		// The scale factor is 750 divided by the longer side and is applied to both axes. For
		// example, 1000x1500 gives 0.5 and 500x750, while 300x600 gives 1.25 and is enlarged to
		// 375x750. The input bitmap is recycled, so callers must use only the returned one.
		int mWidth = bitmap.getWidth();
		int mHeight = bitmap.getHeight();
		Matrix matrix = new Matrix();
		float scaleWidht = 1f;
		float scaleHeight = 1f;
		if (mWidth <= mHeight) {
			scaleHeight = 750f / mHeight;
			scaleWidht = scaleHeight;
		} else {
			scaleWidht = 750f / mWidth;
			scaleHeight = scaleWidht;
		}
		matrix.postScale(scaleWidht, scaleHeight);
		Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0, mWidth, mHeight,
				matrix, true);
		bitmap.recycle();
		return newBitmap;
	}
	
	/**
	 * Returns the path string from BitmapHelper.saveBitmap2file, called with 60, or an empty
	 * string when the view has no drawable. The cast requires the drawable to be a BitmapDrawable.
	 */
	private String picTofile(ImageView imageview) {
		BitmapDrawable bd = (BitmapDrawable) imageview.getDrawable();
		return bd != null ? BitmapHelper.saveBitmap2file(bd.getBitmap(), 60)
				: "";
	}

	@Override
	public void onUploadDone(int responseCode, final String message) {
		// Only code 1 is acted on. The work runs through runOnUiThread because it dismisses a
		// dialog and starts an activity.
		if (responseCode == 1) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					loadingDialog.dismiss();
					try {
						// Whatever the parsed status, the user is sent to MyNoteActivity; only a
						// JSON parse failure keeps this screen open.
						JSONObject object = new JSONObject(message);
						status = object.optString("status");
						String mes = object.optString("msg");
						Log.e("yzh", "status:" + status);
						Log.e("yzh", "message:" + mes);
						Intent backIntent = new Intent(context, MyNoteActivity.class);
						startActivity(backIntent);
						finish();
					} catch (JSONException e) {
						e.printStackTrace();
						System.out.println("error:" + e.getMessage());
					}

				}
			});
		}else {
			Log.e("yzh", "上传失败");
		}
	}
}
