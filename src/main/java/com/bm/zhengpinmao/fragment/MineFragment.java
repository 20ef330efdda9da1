/*
 * Shows the signed-in user's profile page: nickname, round avatar, order shortcuts and links to
 * collection, coupon, note and settings screens; signed-out visitors get login and register links
 * instead. Every tap goes through one click handler, which first checks for a stored user ID and
 * sends signed-out users to the login screen for almost everything. Changing the avatar runs in a
 * chain: a bottom dialog offers camera or gallery, onActivityResult compresses the picked image
 * and hands it to ImageUploader, and onResultOk passes the returned image URL to submit. submit
 * posts that URL as the user's icon, and the Volley listener then shows the new avatar and saves
 * it to SharedPreferences. The loading dialog is shown before the upload and closed on each of the
 * error paths and on the icon response.
 */
package com.bm.zhengpinmao.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.MyCollectionActivity;
import com.bm.zhengpinmao.activity.MyCouponActivity;
import com.bm.zhengpinmao.activity.MyNoteActivity;
import com.bm.zhengpinmao.activity.MyOrderActivity;
import com.bm.zhengpinmao.activity.SettingActivity;
import com.bm.zhengpinmao.activity.UserInfoActivity;
import com.bm.zhengpinmao.activity.UserLoginActivity;
import com.bm.zhengpinmao.activity.UserRegisterActivity;
import com.bm.zhengpinmao.bean.BaseData;
import com.bm.zhengpinmao.bean.ImageUrls;
import com.bm.zhengpinmao.http.HttpVolleyRequest;
import com.bm.zhengpinmao.utils.ImageUploader;
import com.bm.zhengpinmao.utils.SharedPreferencesHelper;
import com.bm.zhengpinmao.utils.ToastMgr;
import com.bm.zhengpinmao.utils.Tools;
import com.bm.zhengpinmao.views.CircleImageView;
import com.bm.zhengpinmao.views.LoadingDialog;
import com.bm.zhengpinmao.views.NavigationBar;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import com.bm.zhengpinmao.utils.constant.Urls;

/**
 * The fragment is its own click listener for both its page views and the photo dialog buttons, and
 * its own success and error listener for ImageUploader.
 */
public class MineFragment extends Fragment implements View.OnClickListener, ImageUploader.OnResultOk, ImageUploader.OnResultErr{

	private NavigationBar navbar;
	private TextView  tv_ucenter_my_collect, tv_ucenter_my_ticket, tv_ucenter_my_note, tv_ucenter_mylist,tv_ucenter_ppay,tv_ucenter_pcommit,tv_ucenter_nickname;
	private TextView tv_ucenter_login,tv_ucenter_register;
	private CircleImageView civ_ucenter_icon;
	private LinearLayout ll_ucenter_userstyle,ll_ucenter_personalinfo;
	/**
	 * Captured in onCreateView and used as the Context for intents, dialogs, preferences and the
	 * uploader, so no handler here should run before the view is created.
	 */
	private Activity mActivity;
	private PopupWindow popupWindow;
	private Bitmap bitmap;
	
	/**
	 * Request code for the profile screen; it differs from the photo codes 1 to 3, so
	 * onActivityResult can tell the results apart.
	 */
	private final int GET_USER_NAME=4;
	private LoadingDialog loadingDialog;
	/**
	 * Rebuilt on each avatar tap in DisplayPhoto; the camera, gallery and cancel cases in onClick
	 * dismiss whichever instance was built last.
	 */
	private Dialog dialog;
	
	private ImageUploader uploader;
	/* 请求码*/
    private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
    private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
    private static final int PHOTO_REQUEST_CUT = 3;// 结果
    private static final String PHOTO_FILE_NAME = "temp_photo.jpg";
	 
    private File tempFile;
    /**
     * Holds the uploaded image URL between submit and the Volley listener, which shows and saves
     * it only after the server accepts it.
     */
    private String currentImageUrl;
    
    /**
     * Upload payload keyed by form field name; each new photo replaces the "img1" entry, so at
     * most one file is sent.
     */
    private Map<String, File> files = new LinkedHashMap<String, File>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Stored here because later handlers need the host Activity before onViewCreated runs
		// init.
		mActivity = getActivity();
		return inflater.inflate(R.layout.fragment_mine, container, false);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		// Order matters: init and addListeners use the views found here, and addListeners also
		// needs the uploader that init creates.
		findViews(view);
		init();
		addListeners();
		super.onViewCreated(view, savedInstanceState);
	}
	
	private void findViews(View view) {
		navbar=(NavigationBar) view.findViewById(R.id.navbar);
		tv_ucenter_my_collect = (TextView) view.findViewById(R.id.tv_ucenter_my_collect);
		tv_ucenter_my_ticket = (TextView) view.findViewById(R.id.tv_ucenter_my_ticket);
		tv_ucenter_my_note = (TextView) view.findViewById(R.id.tv_ucenter_my_note);
		civ_ucenter_icon=(CircleImageView) view.findViewById(R.id.civ_ucenter_icon);
		tv_ucenter_mylist=(TextView) view.findViewById(R.id.tv_ucenter_mylist);
		tv_ucenter_ppay=(TextView) view.findViewById(R.id.tv_ucenter_ppay);
		tv_ucenter_pcommit=(TextView) view.findViewById(R.id.tv_ucenter_pcommit);
		tv_ucenter_nickname=(TextView) view.findViewById(R.id.tv_ucenter_nickname);
		tv_ucenter_login=(TextView) view.findViewById(R.id.tv_ucenter_login);
		tv_ucenter_register=(TextView) view.findViewById(R.id.tv_ucenter_register);
		ll_ucenter_personalinfo=(LinearLayout) view.findViewById(R.id.ll_ucenter_personalinfo);
		ll_ucenter_userstyle=(LinearLayout) view.findViewById(R.id.ll_ucenter_userstyle);
	}

	@SuppressWarnings("deprecation")
	private void init() {
		// Created once and reused for each avatar upload.
		loadingDialog = new LoadingDialog(mActivity, "图片正在发送中,请勿取消...");
		navbar.setTitle(R.string.title_mine);
		// The settings icon in the navigation bar opens SettingActivity whether or not a user is
		// signed in.
		navbar.setHomeRightButtons(R.drawable.ucenter_setting, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mActivity, SettingActivity.class);
				startActivity(intent);
			}
		});
		System.out.println("Mine_fragment init");
		uploader = new ImageUploader(mActivity);
		Bundle bundle = this.getArguments();
		// Nickname and avatar are filled from preferences only when a user ID is stored; otherwise
		// the views keep their layout defaults.
		if (!Tools.isNull(SharedPreferencesHelper.getInstance(mActivity).getUserID())) {
			tv_ucenter_nickname.setText(SharedPreferencesHelper.getInstance(mActivity).getUserNickName());
			civ_ucenter_icon.setImageUrl(SharedPreferencesHelper.getInstance(mActivity).getUserIcon(),App.getInstance().mImageLoader);
		} 
		// Any arguments Bundle, whatever its contents, switches to the signed-in look: the login
		// and register block is hidden and the nickname shown.
		if (bundle != null) {
			ll_ucenter_userstyle.setVisibility(View.GONE);
			tv_ucenter_nickname.setVisibility(View.VISIBLE);
		}else {
			ll_ucenter_userstyle.setVisibility(View.VISIBLE);
			tv_ucenter_nickname.setVisibility(View.GONE);
		}
	}
	
	
	private void addListeners() {
		tv_ucenter_my_collect.setOnClickListener(this);
		tv_ucenter_my_ticket.setOnClickListener(this);
		tv_ucenter_my_note.setOnClickListener(this);
		tv_ucenter_login.setOnClickListener(this);
		tv_ucenter_register.setOnClickListener(this);
		civ_ucenter_icon.setOnClickListener(this);
		tv_ucenter_mylist.setOnClickListener(this);
		tv_ucenter_ppay.setOnClickListener(this);
		tv_ucenter_pcommit.setOnClickListener(this);
		ll_ucenter_personalinfo.setOnClickListener(this);
		// Routes upload results back to onResultOk and onResultErr on this fragment.
		uploader.setOnResultErrListener(this);
		uploader.setOnResultOkListener(this);
	}

	@Override
	public void onClick(View v) {
		// The user ID is read again on every tap, so signing in or out elsewhere takes effect
		// without rebuilding the view.
		if (!Tools.isNull(SharedPreferencesHelper.getInstance(mActivity).getUserID())) {
			switch (v.getId()) {
		// The three photo-dialog buttons share this listener; each case closes the dialog after
		// launching its picker.
		case R.id.btn_takephoto1:
	        // 激活相机
				Intent photo_intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				startActivityForResult(photo_intent, PHOTO_REQUEST_CAMERA);
	             dialog.dismiss();
				break;
		case R.id.btn_takephoto2:
			// 选择从相册取照片
			Intent picture_intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
				startActivityForResult(picture_intent,
					PHOTO_REQUEST_GALLERY);
			dialog.dismiss();
			break;
		case R.id.btn_takephoto_cancel:
			dialog.dismiss();
	        break;
		case R.id.product_detail_more:
			Intent ve_intent = new Intent(mActivity, SettingActivity.class);
			startActivity(ve_intent);
			break;
		case R.id.ll_ucenter_personalinfo:
			Intent ui_intent = new Intent(mActivity, UserInfoActivity.class);
			// Started for a result so onActivityResult can refresh the nickname when the profile
			// screen closes.
			startActivityForResult(ui_intent, GET_USER_NAME);
			break;
		case R.id.civ_ucenter_icon:
			// Tapping the avatar opens the camera or gallery choice dialog.
			DisplayPhoto();
			break;
			case R.id.tv_ucenter_mylist:
				Intent intent = new Intent();
				// The three order shortcuts open the same activity and differ only in the
				// "UserCheack" extra: 1 for the order list, 2 for the pay entry, 3 for the comment
				// entry.
				intent.putExtra("UserCheack", 1);
				intent.setClass(getActivity(), MyOrderActivity.class);
				startActivity(intent);
				break;
			case R.id.tv_ucenter_ppay:
				Intent intent2 = new Intent();
				intent2.putExtra("UserCheack", 2);
				intent2.setClass(getActivity(), MyOrderActivity.class);
				startActivity(intent2);
				break;
			case R.id.tv_ucenter_pcommit:
				Intent intent1 = new Intent();
				intent1.putExtra("UserCheack", 3);
				intent1.setClass(getActivity(), MyOrderActivity.class);
				startActivity(intent1);
				break;
			case R.id.tv_ucenter_my_collect:
				Intent intent3 = new Intent(mActivity, MyCollectionActivity.class);
				startActivity(intent3);
				break;
			case R.id.tv_ucenter_my_ticket:
				Intent intent4 = new Intent(mActivity, MyCouponActivity.class);
				startActivity(intent4);
				break;
			case R.id.tv_ucenter_my_note:
				Intent intent6 = new Intent(mActivity, MyNoteActivity.class);
				startActivity(intent6);
				break;
	       // The login and register links fall here when a user is signed in, so tapping them does
	       // nothing.
	       default:
	        break;
			}
		}else {
			// Signed out: register opens registration, and every other view, the avatar and order
			// links included, opens the login screen.
			switch (v.getId()) {
			case R.id.tv_ucenter_register:
				Intent intentrt = new Intent(mActivity, UserRegisterActivity.class);
				startActivity(intentrt);
				break;
			case R.id.tv_ucenter_login:
				Intent intentlg = new Intent(mActivity, UserLoginActivity.class);
				startActivity(intentlg);
				break;
			default:
				Intent intentdt = new Intent(mActivity, UserLoginActivity.class);
				startActivity(intentdt);
				break;
			}
		}
	}
	
	private void getpouwindow() {
		if (popupWindow != null) {
			popupWindow.dismiss();
		} else {
			popupWindow.setFocusable(true);
			popupWindow.setOutsideTouchable(true);
			// 给popupwindow一个背景，点击外部时才能消失
			popupWindow.setBackgroundDrawable(new BitmapDrawable());
			popupWindow.update();
		}
	
	}
	
    /*
     * 从相机获取
     */
    public void camera() {
        // Stock camera capture intent; with storage mounted, EXTRA_OUTPUT asks the camera app to
        // write the full photo to temp_photo.jpg in external storage.
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 判断存储卡是否可用，存储照片文件
        if (hasSdcard()) {
            intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME))); 
        }
        startActivityForResult(intent, PHOTO_REQUEST_CAMERA);
        
        popupWindow.dismiss();
    }
 
    /*
     * 从相册获取
     */
    public void gallery() {
        // 激活系统图库，选择一张图片
        Intent intent = new Intent(Intent.ACTION_PICK);
        intent.setType("image/*");
        startActivityForResult(intent, PHOTO_REQUEST_GALLERY);
        popupWindow.dismiss();
    }

	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each photo branch acts only on RESULT_OK, so a cancelled picker uploads nothing.
        switch (requestCode) {
        // 如果是直接从相册获取
        case PHOTO_REQUEST_GALLERY:
            if (resultCode == Activity.RESULT_OK) {
             Uri selectedImage = data.getData();
             
             String[] filePathColumn = { MediaStore.Images.Media.DATA };
             
             // The gallery returns a content URI; the DATA column is queried to get a file path
             // that BitmapFactory can decode.
             Cursor cursor = mActivity.getContentResolver().query(selectedImage,
            		        filePathColumn, null, null, null);
             cursor.moveToFirst();
 
 int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
             String picturePath = cursor.getString(columnIndex);
             cursor.close();
             Bitmap bitmap = BitmapFactory.decodeFile(picturePath);
             // Compressed before being written to a file, so the upload carries the smaller image.
             bitmap =  uploader.compressBitmap(bitmap);
             try {
				// If writing the file fails, the exception is only printed and the old "img1"
				// entry, if any, is posted again.
				files.put("img1", uploader.bitmapTofile(bitmap));
			} catch (IOException e) {
				e.printStackTrace();
			}
             // The loading dialog stays up until the upload callbacks or the icon request's Volley
             // response dismiss it.
             loadingDialog.show();
             uploader.post(files);
            }
            
            break;
        // 如果是调用相机拍照时
        case PHOTO_REQUEST_CAMERA:
            if (resultCode == Activity.RESULT_OK) {
              // Reads the bitmap from the "data" extra of the returned intent, which the
              // camera-button intent does not redirect to a file.
              Bitmap cameraBitmap = (Bitmap) data.getExtras().get("data");
              cameraBitmap =  uploader.compressBitmap(cameraBitmap);
              try {
				files.put("img1", uploader.bitmapTofile(cameraBitmap));
			} catch (IOException e) {
				e.printStackTrace();
			}
              loadingDialog.show();
              uploader.post(files);
            }
 
            break;
        default:
            break;
        }
 
         // Checked after the switch and whatever the result code, so the nickname is re-read from
         // preferences every time the profile screen returns.
         if (requestCode == GET_USER_NAME) { 
        	 tv_ucenter_nickname.setText(SharedPreferencesHelper.getInstance(mActivity).getUserNickName());            
         }  
        super.onActivityResult(requestCode, resultCode, data);
    }
 
    
    /* 剪切图片 */
    private void crop(Uri uri) {
        // 裁剪图片意图
        Intent intent = new Intent("com.android.camera.action.CROP");
        // Asks the stock crop activity for a 1:1 crop of the given image.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        // Output is scaled to 250 by 250 pixels.
        intent.putExtra("outputX", 250);
        intent.putExtra("outputY", 250);
        intent.putExtra("outputFormat", "JPEG");
        intent.putExtra("noFaceDetection", true);
        // "return-data" asks for the cropped bitmap in the result intent, and the result arrives
        // under PHOTO_REQUEST_CUT.
        intent.putExtra("return-data", true);
        // 裁剪图片
        startActivityForResult(intent, PHOTO_REQUEST_CUT);
    }
    
    /**
     * True only when external storage is fully mounted; a read-only mount or no card gives false.
     */
    private boolean hasSdcard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else {
            return false;
        }
    }
    
	/**
	 * Builds a new Dialog on each call, with its buttons wired to this fragment's onClick.
	 */
	private void DisplayPhoto() {
    	View dialogView =  mActivity.getLayoutInflater().inflate(R.layout.dialog_takephotos, null);
    	Button btn_takephoto1 = (Button)dialogView.findViewById(R.id.btn_takephoto1);
    	Button btn_takephoto2 = (Button)dialogView.findViewById(R.id.btn_takephoto2);
    	Button btn_takephoto_cancel = (Button)dialogView.findViewById(R.id.btn_takephoto_cancel);
    	btn_takephoto1.setOnClickListener(this);
    	btn_takephoto2.setOnClickListener(this);
    	btn_takephoto_cancel.setOnClickListener(this);
	
    	dialog = new Dialog(mActivity,  R.style.transparentFrameWindowStyle);
        dialog.setContentView(dialogView,  new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window window = dialog.getWindow();
        // 设置显示动画
        window.setWindowAnimations(R.style.main_menu_animstyle);
        WindowManager.LayoutParams wl = window.getAttributes();
        // 设置显示位置
        wl.x = 0;
        // The y offset is set to the full display height; with MATCH_PARENT width and WRAP_CONTENT
        // height this places the sheet at the bottom of the screen.
        wl.y =  mActivity.getWindowManager().getDefaultDisplay().getHeight();
        wl.width = ViewGroup.LayoutParams.MATCH_PARENT;
        wl.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        // Pushes the changed attributes to the window before show.
        dialog.onWindowAttributesChanged(wl);
        // 设置点击外围解散
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
	}

	@Override
	public void onResultErr(int key, int resultCode, String data) {
		// Ends the upload attempt: the spinner closes, a failure toast shows and cached upload
		// files are cleared.
		loadingDialog.dismiss();
		ToastMgr.display("图片上传失败", 2);
		uploader.clearCache();
	}

	@Override
	public void onResultOk(int key, int resultCode, String data) {
		System.out.println(data);
		// For 201, the error path closes the dialog and clears the cache, and the cache is cleared
		// once more below.
		if (resultCode==201) {
			// Nothing was uploaded (the picture could not be kept), so there is no icon to submit.
			onResultErr(key, resultCode, data);
		}
		else if(resultCode==200){
			// For 200, the server body is parsed into ImageUrls and its img1 URL is sent as the
			// new icon; the loading dialog stays open for that request.
			submit(uploader.dataToUrls(data));
		}
		// Runs for every result code once the uploader's response is handled.
		uploader.clearCache();
	}
	
	
	/**
	 * Posts the user ID with the uploaded image URL as "icon"; the profile view changes only in
	 * the Volley listener below.
	 */
	private void submit(ImageUrls urls) {
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("id", SharedPreferencesHelper.getInstance(mActivity).getUserID());
		params.put("icon", urls.img1);
		currentImageUrl = urls.img1;
		System.out.println(params.toString());
		// The false passed here is handed to HttpVolleyRequest unchanged.
		HttpVolleyRequest<BaseData> request = new HttpVolleyRequest<BaseData>(mActivity,false);
		request.HttpVolleyRequestPost(Urls.GET_UPLOADICON_URL,params, 
				BaseData.class, null, listener(), errListener());
	}

	/**
	 * A network or parse failure only closes the loading dialog; no toast is shown and the avatar
	 * is unchanged.
	 */
	private Response.ErrorListener errListener() {
		return new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				loadingDialog.dismiss();
			}
		};
	}

	private Response.Listener<BaseData> listener() {
		return new Response.Listener<BaseData>() {

			@Override
			public void onResponse(BaseData response) {
				// Status "1" counts as success; any other status shows a failure toast and keeps
				// the old avatar.
				if (response.status.equals("1")) {
		        	ToastMgr.display("头像上传成功", 2);
		        	// The new URL is shown and saved to preferences, so init shows it the next
		        	// time the view is built.
		        	civ_ucenter_icon.setImageUrl(currentImageUrl, App.getInstance().mImageLoader);
					SharedPreferencesHelper.getInstance(mActivity).setUserIcon(currentImageUrl);
				}
		        else {
		        	ToastMgr.display("头像上传失败", 2);
				}
				// Runs on both branches, closing the dialog shown before the upload.
				loadingDialog.dismiss();
			}
		};
	}
}
