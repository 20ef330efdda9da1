/*
 * A loading dialog built from layout_loading_dialog, in which only the message text can change. A
 * touch outside does not close it, though nothing here stops the back key from cancelling it.
 */
package com.bm.zhengpinmao.views;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import com.bm.zhengpinmao.R;

/**
 * 加载中对话框：转圈进度和提示文字
 */
public class LoadingDialog extends Dialog {
	private TextView tv_msg;

	public LoadingDialog(Context context) {
		super(context, R.style.CustomProgressDialog);
		setContentView(R.layout.layout_loading_dialog);
		setCanceledOnTouchOutside(false);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
	}

	public LoadingDialog(Context context, String msg) {
		this(context);
		setMessage(msg);
	}

	public void setMessage(String msg) {
		tv_msg.setText(msg);
	}
}
