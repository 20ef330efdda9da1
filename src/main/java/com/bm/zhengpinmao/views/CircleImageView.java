/*
 * Draws the current drawable as a circle by turning it into a bitmap and filling a circle with a
 * BitmapShader that is scaled to cover the padded area and centred. super.onDraw is never called,
 * so this replaces the parent's drawing entirely. The bitmap is cached per drawable instance and
 * rebuilt only when getDrawable returns a different object.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

/**
 * Round network image (头像): the picture is centre-cropped into the largest circle that fits the
 * view.
 */
public class CircleImageView extends CustomNetworkImageView {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Matrix shaderMatrix = new Matrix();
	/** The drawable the cached bitmap was taken from. */
	private Drawable bitmapDrawable;
	private Bitmap bitmap;

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * With useDefault, resId is shown while the picture loads, when it fails and when there is no
	 * URL; without, nothing is shown then.
	 */
	public void setDefaultResourse(boolean useDefault, int resId) {
		setDefaultImageResId(useDefault ? resId : 0);
		setErrorImageResId(useDefault ? resId : 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Drawable drawable = getDrawable();
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		int height = getHeight() - getPaddingTop() - getPaddingBottom();
		// A view not yet laid out, or a drawable without an intrinsic size such as a plain colour,
		// is skipped, because createBitmap fails on zero or negative sizes.
		if (drawable == null || width <= 0 || height <= 0 || drawable.getIntrinsicWidth() <= 0
				|| drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		if (drawable != bitmapDrawable) {
			bitmapDrawable = drawable;
			bitmap = getBitmap(drawable);
		}
		BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
		// Centre-crop: the larger factor makes the bitmap cover both sides. Example: a 100 x 100
		// area and a 200 x 100 bitmap give scale 1, and the shift of -50 px on x shows the middle
		// 100 px.
		float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
		shaderMatrix.setScale(scale, scale);
		shaderMatrix.postTranslate(getPaddingLeft() + (width - bitmap.getWidth() * scale) / 2f,
				getPaddingTop() + (height - bitmap.getHeight() * scale) / 2f);
		shader.setLocalMatrix(shaderMatrix);
		paint.setShader(shader);
		canvas.drawCircle(getPaddingLeft() + width / 2f, getPaddingTop() + height / 2f,
				Math.min(width, height) / 2f, paint);
	}

	private Bitmap getBitmap(Drawable drawable) {
		if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
			return ((BitmapDrawable) drawable).getBitmap();
		}
		Bitmap b = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
				Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(b);
		// Bounds are saved and restored so that drawing into the bitmap does not disturb how the
		// view itself places the drawable.
		Rect bounds = drawable.copyBounds();
		drawable.setBounds(0, 0, c.getWidth(), c.getHeight());
		drawable.draw(c);
		drawable.setBounds(bounds);
		return b;
	}
}
