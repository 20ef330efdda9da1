/*
 * An image view whose height follows its width at a fixed ratio read from the SelfFitImageView
 * attributes, with both values defaulting to 1. onMeasure applies height = h × width / w.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;

import com.bm.zhengpinmao.R;

public class CustomSelfFitNetworkImageView2 extends CustomNetworkImageView {

	int w = 1;
	int h = 1;

	public CustomSelfFitNetworkImageView2(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.SelfFitImageView);

		// Indices follow the attribute order in R.styleable.SelfFitImageView; index 0 is read as h
		// and index 1 as w.
		h = typedArray.getInt(0, 1);
		w = typedArray.getInt(1, 1);
		typedArray.recycle();
	}

	@Override 
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		// A zero width or a non-positive ratio falls back to normal measuring.
		if (width > 0 && w > 0 && h > 0) {
			// Integer math truncates: width 500 with h 3 and w 4 gives 1500 / 4 = 375.
			int newH = h * width / w;
			setMeasuredDimension(width, newH);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}

}
