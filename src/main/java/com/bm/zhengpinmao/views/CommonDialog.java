/*
 * A dialog with a title, a message and one or two buttons, both of which by default just dismiss
 * it through one shared listener.
 */
package com.bm.zhengpinmao.views;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bm.zhengpinmao.R;

/**
 * 通用提示对话框：status为1时只有确定按钮，为2时有取消和确定按钮。
 * 确定按钮(id为btn_dialog_confir)默认关闭对话框，setPositiveListener后改为调用该监听器；取消按钮关闭对话框。
 * 可以在show之后再调用各set方法。
 */
public class CommonDialog extends Dialog {
	private TextView textv_title, tv_msg, tv_dialog_cut;
	private Button btn_dialog_cancel, btn_dialog_confir;

	private View.OnClickListener dismissListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			dismiss();
		}
	};

	public CommonDialog(Context context, String title, String msg, int status) {
		super(context, R.style.CustomDialog);
		// Views are looked up right after setContentView in the constructor, so every setter works
		// both before and after show.
		setContentView(R.layout.dialog_common);
		textv_title = (TextView) findViewById(R.id.textv_title);
		tv_msg = (TextView) findViewById(R.id.tv_msg);
		tv_dialog_cut = (TextView) findViewById(R.id.tv_dialog_cut);
		btn_dialog_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
		btn_dialog_confir = (Button) findViewById(R.id.btn_dialog_confir);
		btn_dialog_cancel.setOnClickListener(dismissListener);
		btn_dialog_confir.setOnClickListener(dismissListener);
		textv_title.setText(title);
		setMsg(msg);
		setStatus(status);
	}

	public void setMsg(String msg) {
		tv_msg.setText(msg);
	}

	/**
	 * @param status
	 *            1只显示确定按钮(提示，确定即关闭) 2显示取消和确定按钮
	 */
	public void setStatus(int status) {
		// Any status other than 2, not only 1, hides the cancel button and tv_dialog_cut.
		int visibility = status == 2 ? View.VISIBLE : View.GONE;
		btn_dialog_cancel.setVisibility(visibility);
		tv_dialog_cut.setVisibility(visibility);
		// Status 1 puts the dismissing listener back on the confirm button, so a
		// setPositiveListener call made before setStatus(1) is lost and must come after it. Status
		// 2 keeps whatever listener confirm already has.
		if (status == 1) {
			btn_dialog_confir.setOnClickListener(dismissListener);
		}
	}

	/**
	 * 确定按钮的文字
	 */
	public void setpositext(String text) {
		btn_dialog_confir.setText(text);
	}

	/**
	 * 确定按钮的点击监听，点击的View为确定按钮(id为btn_dialog_confir)
	 */
	public void setPositiveListener(View.OnClickListener listener) {
		btn_dialog_confir.setOnClickListener(listener);
	}
}
