/*
 * Shows one network image in an AlertDialog with a close button. The constructor inflates the item
 * layout and builds the dialog but does not attach the layout yet. SetImage loads a URL through
 * the application's shared image loader, and show() opens the dialog and then installs the
 * inflated view as its window content.
 */
package com.bm.zhengpinmao.views;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;

public class BigImgDialog extends RelativeLayout {

	
	private CustomNetworkImageView civ_picture;
	private ImageButton ibtn_close;
	private Dialog dialog;
	View rl_item_img;

	public BigImgDialog(Context context) {
		
		super(context);
		init(context);
	}

	private void init(Context context) {
		rl_item_img=LayoutInflater.from(context).inflate(R.layout.item_dialog_bigimg, null);
		dialog=new AlertDialog.Builder(context).create();
		// Touches outside the dialog do not dismiss it; the close button is the in-layout way out.
		dialog.setCanceledOnTouchOutside(false);
		civ_picture=(CustomNetworkImageView) rl_item_img.findViewById(R.id.iv_shops_bigimg);
		ibtn_close=(ImageButton) rl_item_img.findViewById(R.id.ibtn_shops_close);
		ibtn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Dismisses the dialog built in init, leaving this view and its loaded image in
				// place for a later show().
				dialog.dismiss();
			}
		});
		
	}
	
	/**
	 *  设置图片地址与加载图片
	 * @param t_referenceImageUrl
	 */
	public void SetImage(String t_referenceImageUrl) {
		// Retrieves an image specified by the URL, displays it in the UI.
		civ_picture
				.setImageUrl(t_referenceImageUrl,App.getInstance().mImageLoader);

	}
	
	/**
	 *  展示dialog
	 */
	public void show() {
		dialog.show();
		// Set after show(), because the AlertDialog installs its own layout the first time it is
		// shown, and that would replace any content set earlier.
		dialog.getWindow().setContentView(rl_item_img);

		
	}
	
	
}
