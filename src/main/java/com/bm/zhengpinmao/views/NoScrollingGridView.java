/*
 * Measures with an AT_MOST height so large that GridView lays out every row, so the grid is as
 * tall as its content. The size is shifted right by two bits because MeasureSpec keeps its mode in
 * the top two bits.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * GridView that measures to the full height of its rows and does not scroll itself, for use
 * inside a ScrollView or a list header.
 */
public class NoScrollingGridView extends GridView {

	public NoScrollingGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
		super.onMeasure(widthMeasureSpec, expandSpec);
	}

}
