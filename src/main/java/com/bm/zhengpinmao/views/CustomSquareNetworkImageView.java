/*
 * Passes its constructor straight through and overrides nothing, so its sizing comes entirely from
 * CustomSelfProportionNetworkImageView.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Square network image (height = width): CustomSelfProportionNetworkImageView at its default
 * 1:1 ratio.
 */
public class CustomSquareNetworkImageView extends CustomSelfProportionNetworkImageView {

	public CustomSquareNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
