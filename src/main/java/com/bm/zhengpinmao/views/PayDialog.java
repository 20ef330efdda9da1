/*
 * Payment-method picker dialog that animates its panel in and out and reports the choice through
 * OnPayMethodSelectedListener. show and dismiss only set the shouldShow flag and start an animator
 * set. The real Dialog show happens in onAnimationStart and the real dismiss in onAnimationEnd,
 * and both check that flag. Three rows act as one exclusive choice. ok passes 1, 2 or 3 for the
 * checked row and then hides the dialog.
 */
package com.bm.zhengpinmao.views;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.utils.ToastMgr;

@SuppressLint("NewApi")
public class PayDialog extends Dialog implements Animator.AnimatorListener, View.OnClickListener {
	/**
	 * A translucent window theme with no title bar, so only the inflated panel appears over the
	 * screen.
	 */
	private static int theme = android.R.style.Theme_Translucent_NoTitleBar;
	private Context context;
	private View contentView;
	private LinearLayout ll_container, ll_parent, ll_zhifubao, ll_yinlian, ll_huodao;
	private TextView calcel, ok;
	private RadioButton cb_zhifubao, cb_yinlian, cb_huodao;

	private AnimatorSet showSet, hideSet;
	/**
	 * Target state read by the animator callbacks; it tells a show in progress apart from a hide.
	 */
	private boolean shouldShow;

	public interface OnPayMethodSelectedListener {
		void onPayMethodSelected(int method);

		void onPayCanceled();
	}

	private OnPayMethodSelectedListener listener;

	public PayDialog(Context context) {
		super(context, theme);
		this.context = context;
		init();
	}

	public void setPositivtListener(OnPayMethodSelectedListener l) {
		this.listener = l;
	}

	@SuppressLint("InflateParams")
	private void init() {
		contentView = LayoutInflater.from(context).inflate(R.layout.layout_pay_dialog, null);
		setContentView(contentView);
		setCanceledOnTouchOutside(false);

		ll_parent = (LinearLayout) contentView.findViewById(R.id.ll_parent);
		ll_container = (LinearLayout) contentView.findViewById(R.id.ll_container);
		ll_zhifubao = (LinearLayout) contentView.findViewById(R.id.ll_zhifubao);
		ll_yinlian = (LinearLayout) contentView.findViewById(R.id.ll_yinlian);
		ll_huodao = (LinearLayout) contentView.findViewById(R.id.ll_huodao);
		calcel = (TextView) contentView.findViewById(R.id.calcel);
		ok = (TextView) contentView.findViewById(R.id.ok);
		cb_zhifubao = (RadioButton) contentView.findViewById(R.id.cb_zhifubao);
		cb_yinlian = (RadioButton) contentView.findViewById(R.id.cb_yinlian);
		cb_huodao = (RadioButton) contentView.findViewById(R.id.cb_huodao);

		ok.setOnClickListener(this);
		calcel.setOnClickListener(this);
		ll_zhifubao.setOnClickListener(this);
		ll_yinlian.setOnClickListener(this);
		ll_huodao.setOnClickListener(this);
		initAnimator();
	}

	private void initAnimator() {
		// 显示动画
		showSet = new AnimatorSet();
		hideSet = new AnimatorSet();
		// Show animation: the panel scales from 0.65 to 1 while it and its container fade from 0
		// to 1 over 150 ms.
		ObjectAnimator showScaleX = ObjectAnimator.ofFloat(ll_parent, "scaleX", new float[] { 0.65f, 1f });
		ObjectAnimator showScaleY = ObjectAnimator.ofFloat(ll_parent, "scaleY", new float[] { 0.65f, 1f });
		ObjectAnimator showAlpha = ObjectAnimator.ofFloat(ll_parent, "alpha", new float[] { 0f, 1f });
		ObjectAnimator showAlphaC = ObjectAnimator.ofFloat(ll_container, "alpha", new float[] { 0f, 1f });
		showSet.play(showScaleX).with(showScaleY).with(showAlpha).with(showAlphaC);
		showSet.setDuration(150);
		showSet.addListener(this);
		// 隐藏动画
		ObjectAnimator hideScaleX = ObjectAnimator.ofFloat(ll_parent, "scaleX", new float[] { 0.65f });
		ObjectAnimator hideScaleY = ObjectAnimator.ofFloat(ll_parent, "scaleY", new float[] { 0.65f });
		ObjectAnimator hideAlpha = ObjectAnimator.ofFloat(ll_parent, "alpha", new float[] { 0f });
		ObjectAnimator hideAlphaC = ObjectAnimator.ofFloat(ll_container, "alpha", new float[] { 0f });
		hideSet.play(hideScaleX).with(hideScaleY).with(hideAlpha).with(hideAlphaC);
		hideSet.setDuration(150);
		hideSet.addListener(this);
	}

	@Override
	public void show() {
		shouldShow = true;
		showSet.start();
	}

	@Override
	public void dismiss() {
		// Every dismiss reports onPayCanceled; after ok the dialog hides without this call.
		shouldShow = false;
		hideSet.start();
		if (listener != null) {
			listener.onPayCanceled();
		}
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// The window must already be up when the show animation starts; the isShowing check avoids
		// a second Dialog.show when show() is called while visible.
		if (!isShowing() && shouldShow) {
			super.show();
		}
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		if (isShowing() && !shouldShow) {
			// Calls the superclass dismiss, not the override, so finishing the hide neither
			// restarts hideSet nor reports onPayCanceled again.
			super.dismiss();
		}
	}

	@Override
	public void onAnimationCancel(Animator animation) {

	}

	@Override
	public void onAnimationRepeat(Animator animation) {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_yinlian:
			// Each row checks its own radio button and clears the other two, which keeps the three
			// mutually exclusive.
			if (!cb_yinlian.isChecked()) {
				cb_yinlian.setChecked(true);
			}
			if (cb_zhifubao.isChecked()) {
				cb_zhifubao.setChecked(false);
			}
			if (cb_huodao.isChecked()) {
				cb_huodao.setChecked(false);
			}
			break;
		case R.id.ll_zhifubao:
			if (!cb_zhifubao.isChecked()) {
				cb_zhifubao.setChecked(true);
			}
			if (cb_yinlian.isChecked()) {
				cb_yinlian.setChecked(false);
			}
			if (cb_huodao.isChecked()) {
				cb_huodao.setChecked(false);
			}
			break;
		case R.id.ll_huodao:
			if (!cb_huodao.isChecked()) {
				cb_huodao.setChecked(true);
			}
			if (cb_zhifubao.isChecked()) {
				cb_zhifubao.setChecked(false);
			}
			if (cb_yinlian.isChecked()) {
				cb_yinlian.setChecked(false);
			}
			break;
		case R.id.calcel:
			dismiss();
			break;
		case R.id.ok:
			// With nothing checked, the toast shows and the dialog stays open.
			if(!isMethodSelected()){
				ToastMgr.display("请选择付款方式", 2);
				break;
			}
			if (listener != null) {
				// Because the choices are exclusive, only one callback fires: 3 for huodao, 1 for
				// zhifubao, 2 for yinlian.
				if (cb_huodao.isChecked()) {
					listener.onPayMethodSelected(3);
				}
				if (cb_zhifubao.isChecked()) {
					listener.onPayMethodSelected(1);
				}
				if (cb_yinlian.isChecked()) {
					listener.onPayMethodSelected(2);
				}
			}
			// The window then closes from onAnimationEnd once the hide finishes.
			shouldShow = false;
			hideSet.start();
			break;
		}

	}

	private boolean isMethodSelected() {
		return cb_zhifubao.isChecked() || cb_yinlian.isChecked()||cb_huodao.isChecked();
	}
}
