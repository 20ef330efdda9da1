/*
 * Image view that keeps a fixed width-to-height ratio from layout attributes and derives its
 * height from the width it is offered.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import com.bm.zhengpinmao.R;

/**
 * 依据给定比例的图片显示控件，仅添加了此功能。
 * 
 */
public class CustomSelfProportionNetworkImageView extends CustomNetworkImageView {
	int w = 1; // 宽(宽高比)
	int h = 1; // 高(宽高比)

	public CustomSelfProportionNetworkImageView(Context context, AttributeSet set) {
		super(context, set);

		TypedArray a = context.obtainStyledAttributes(set, R.styleable.SelfFitImageView);
		// Styleable index 0 supplies the height part and index 1 the width part; both default to
		// 1.
		h = a.getInt(0, 1);
		w = a.getInt(1, 1);
		a.recycle();
	}

	// hold on image size rate
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		if (width > 0 && w > 0 && h > 0) {
			// Integer math: w=16, h=9 and width 320 give 9*320/16 = 180; a zero width or a
			// non-positive ratio falls back to normal measuring.
			int height = h * width / w;
			setMeasuredDimension(width, height);
		} else {
			super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		}

	}
}
