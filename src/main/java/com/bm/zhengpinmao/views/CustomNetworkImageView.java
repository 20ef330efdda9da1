/*
 * Adds only two pass-through constructors to Volley's NetworkImageView, so loading and showing
 * pictures work exactly as in that class; CircleImageView builds its round drawing on it.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.util.AttributeSet;

import com.android.volley.toolbox.NetworkImageView;

/**
 * The app's image view that loads its picture from a URL through the shared ImageLoader; the
 * other network image views of the app extend it. An empty or null URL shows no picture.
 */
public class CustomNetworkImageView extends NetworkImageView {

	public CustomNetworkImageView(Context context) {
		super(context);
	}

	public CustomNetworkImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
