/*
 * A translucent dialog wrapping a CityPicker with OK and Cancel buttons, animated in and out.
 * show() and dismiss() only set shouldShow and start an animator set. The animator callbacks call
 * the real Dialog.show when the show animation starts and the real Dialog.dismiss when the hide
 * animation ends. OK passes the picker's area id and joined address to the listener and then
 * dismisses; Cancel or a tap on the container just dismisses. Callers fill the picker with setData
 * and hide the loading text with onLoadingCompleted.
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
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.TCity;

import java.util.List;

@SuppressLint("NewApi")
public class CityPickerDialog extends Dialog implements View.OnClickListener,Animator.AnimatorListener{

	public interface onAddressSelectedListener{
		void onAddressSelected(int areaId,String address);
	}

	private Button btn_ok,btn_cancel;
	private CityPicker city_picker;
	private AnimatorSet showSet;
	private AnimatorSet hideSet;
	private LinearLayout ll_parent;
	private RelativeLayout ll_container;
	private TextView tv_loading;
	private boolean shouldShow;
	private onAddressSelectedListener listener;
	private View contentView;
	private static int theme=android.R.style.Theme_Translucent_NoTitleBar;
	private Context context;

	public CityPickerDialog(Context context) {
		super(context,theme);
		this.context=context;
		init();
	}

	public CityPickerDialog(Context context, String message) {
		super(context,theme);
		this.context=context;
		init();
	
	}

	public CityPickerDialog(Context context, int message) {
		super(context,theme);
		this.context=context;
		init();
	}
	
	public void setonAddressSelectedListener(onAddressSelectedListener listener){
		this.listener=listener;
	}
	
	public void setData(List<TCity> cities){
		city_picker.setData(cities);
	}
	
	public void onLoadingCompleted(){
		tv_loading.setVisibility(View.GONE);
	}

	@SuppressLint("InflateParams")
	private void init(){
		contentView=LayoutInflater.from(context).inflate(R.layout.layout_city_picker_dialog, null);
		setContentView(contentView);
		// Dialog.cancel ends in dismiss(), so outside taps also go through the hide animation.
		setCanceledOnTouchOutside(true);
		btn_ok=(Button) contentView.findViewById(R.id.btn_ok);
		btn_cancel=(Button) contentView.findViewById(R.id.btn_cancel);
		city_picker=(CityPicker) contentView.findViewById(R.id.city_picker);
		ll_parent=(LinearLayout) contentView.findViewById(R.id.ll_parent);
		ll_container=(RelativeLayout) contentView.findViewById(R.id.ll_container);
		tv_loading=(TextView) contentView.findViewById(R.id.tv_loading);
		
		btn_ok.setOnClickListener(this);
		btn_cancel.setOnClickListener(this);
		ll_container.setOnClickListener(this);
		
		initAnimator();
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
			case R.id.ll_container:
				dismiss();
				break;
	        case R.id.btn_cancel :
				dismiss();
				break;
			case R.id.btn_ok:
				if(listener!=null)
					listener.onAddressSelected(city_picker.getAreaId(),city_picker.getSelectedAddress());
				dismiss();
				break;
			default:
				break;
		}
	}

	private void initAnimator() {
		showSet=new AnimatorSet();
		hideSet=new AnimatorSet();
		// Show set: the panel rises from 300 px below to its resting place while the panel and the
		// container fade in, all over 150 ms.
		ObjectAnimator showTranslationY=ObjectAnimator.ofFloat(ll_parent, "translationY", 300,0);
		ObjectAnimator showAlpha=ObjectAnimator.ofFloat(ll_parent, "alpha", 0,1);
		ObjectAnimator showAlphaC=ObjectAnimator.ofFloat(ll_container, "alpha", 0,1);
		showSet.play(showTranslationY).with(showAlpha).with(showAlphaC);
		showSet.setDuration(150);
		showSet.addListener(this);
		
		// Hide set: animates from the current values down to 300 px and fully transparent.
		ObjectAnimator hideTranslationY=ObjectAnimator.ofFloat(ll_parent, "translationY", 300);
		ObjectAnimator hideAlpha=ObjectAnimator.ofFloat(ll_parent, "alpha", 0);
		ObjectAnimator hideAlphaC=ObjectAnimator.ofFloat(ll_container, "alpha", 0);
		hideSet.play(hideTranslationY).with(hideAlpha).with(hideAlphaC);
		hideSet.setDuration(150);
		hideSet.addListener(this);
	}
	
	@Override
	public void show() {
		// The flag is set before starting so onAnimationStart sees it and attaches the window
		// before the views animate.
		shouldShow=true;
		showSet.start();
	}
	
	@Override
	public void dismiss() {
		shouldShow=false;
		hideSet.start();
	}

	@Override
	public void onAnimationCancel(Animator animation) {
		
	}

	@Override
	public void onAnimationEnd(Animator animation) {
		// Both sets share this listener, and the flag tells them apart. After the show set ends,
		// shouldShow is true and nothing happens; after the hide set, the window is actually
		// removed.
		if(isShowing()&&!shouldShow){
			super.dismiss();
		}
	}

	@Override
	public void onAnimationRepeat(Animator animation) {
		
	}

	@Override
	public void onAnimationStart(Animator animation) {
		// Only a show request on a dialog that is not yet visible calls super.show, so the window
		// exists while the fade-in runs.
		if(!isShowing()&&shouldShow){
			super.show();
		}
	}

	
	
}
