/*
 * Image view that places its picture with two matrices: baseMatrix fits the drawable into the
 * view, and zoomMatrix holds the user's zoom and pan on top of it. A new drawable or view size
 * rebuilds baseMatrix and clears zoomMatrix. The gesture listeners only edit zoomMatrix and then
 * call applyMatrix. applyMatrix combines the two matrices, pushes any shift needed to keep the
 * picture in place back into zoomMatrix, and sets the result. Because getScale reads zoomMatrix
 * alone, a scale of 1 always means the fitted size.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;

/**
 * Network image for the full-screen viewer: fitted to the view, pinch or double tap to zoom (up
 * to 3x), drag to move while zoomed; a single tap is a click.
 */
public class ZoomImageView extends CustomNetworkImageView {

	/**
	 * Relative to the fitted size, since it is compared with zoomMatrix's scale.
	 */
	private static final float MAX_SCALE = 3f;
	private static final float DOUBLE_TAP_SCALE = 2f;

	/** Fits the picture into the view. */
	private Matrix baseMatrix = new Matrix();
	/** The user's zoom and drag, in view coordinates. */
	private Matrix zoomMatrix = new Matrix();
	private Matrix drawMatrix = new Matrix();
	private RectF rect = new RectF();
	/**
	 * Reused buffer for getScale, so reading the scale allocates nothing.
	 */
	private float[] values = new float[9];

	private ScaleGestureDetector scaleDetector;
	private GestureDetector gestureDetector;

	public ZoomImageView(Context context) {
		super(context);
		// MATRIX is the scale type under which setImageMatrix actually positions the drawable.
		setScaleType(ScaleType.MATRIX);
		scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				float factor = detector.getScaleFactor();
				// Clamps the step so the total stays between 1 and 3; at scale 2.8 a factor of 1.2
				// would reach 3.36, so the factor becomes 3 / 2.8 ≈ 1.071.
				if (scale * factor < 1f) {
					factor = 1f / scale;
				} else if (scale * factor > MAX_SCALE) {
					factor = MAX_SCALE / scale;
				}
				zoomMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				applyMatrix();
				return true;
			}
		});
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				// Confirmed taps arrive only after the double-tap timeout, so a double tap does
				// not also click.
				return performClick();
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// Toggles: any zoom returns to the fitted picture, otherwise it zooms to 2x around
				// the tapped point.
				if (getScale() > 1f) {
					zoomMatrix.reset();
				} else {
					zoomMatrix.setScale(DOUBLE_TAP_SCALE, DOUBLE_TAP_SCALE, e.getX(), e.getY());
				}
				applyMatrix();
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// At the fitted size a drag does nothing here, so the picture cannot be pushed
				// off-centre.
				if (getScale() <= 1f)
					return false;
				// The distances are the previous position minus the current one, hence the
				// negation.
				zoomMatrix.postTranslate(-distanceX, -distanceY);
				applyMatrix();
				return true;
			}
		});
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		updateBaseMatrix();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		updateBaseMatrix();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateBaseMatrix();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Every event goes to both detectors, the pinch detector first.
		scaleDetector.onTouchEvent(event);
		gestureDetector.onTouchEvent(event);
		// While zoomed in, or during a pinch, the drag is this view's and not the pager's.
		if (getParent() != null) {
			// Re-evaluated on each event, so releasing the parent's interception happens as soon
			// as the zoom is back to 1 and one finger remains.
			getParent().requestDisallowInterceptTouchEvent(getScale() > 1f || event.getPointerCount() > 1);
		}
		return true;
	}

	private float getScale() {
		zoomMatrix.getValues(values);
		// Reading X alone is enough because zoomMatrix only ever gets uniform scales and
		// translations.
		return values[Matrix.MSCALE_X];
	}

	/**
	 * A new picture or size starts again from the fitted picture.
	 */
	private void updateBaseMatrix() {
		Drawable drawable = getDrawable();
		// An override can run from the superclass constructor before this class's field
		// initializers, when baseMatrix is still null. Zero sizes are skipped because
		// setRectToRect could not map them; the next size or drawable change retries.
		if (drawable == null || baseMatrix == null || getWidth() == 0 || getHeight() == 0
				|| drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
			return;
		}
		// CENTER keeps the aspect ratio and centres the result; a 1000x500 picture in a 500x800
		// view becomes 500x250 with its top at 275.
		baseMatrix.setRectToRect(new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
				new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
		zoomMatrix.reset();
		applyMatrix();
	}

	/**
	 * Shows the picture with the zoom, keeping it on screen: centred along a side where it is
	 * smaller than the view, with no gap at the edges where it is larger.
	 */
	private void applyMatrix() {
		Drawable drawable = getDrawable();
		if (drawable == null)
			return;
		drawMatrix.set(baseMatrix);
		// postConcat applies the zoom after the fit, so zoom and pan work in view coordinates.
		drawMatrix.postConcat(zoomMatrix);
		rect.set(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
		drawMatrix.mapRect(rect);
		int width = getWidth();
		int height = getHeight();
		float dx = 0;
		float dy = 0;
		// Narrower than the view: centre it. With width 500, a mapped width of 400 and left 30, dx
		// = 50 - 30 = 20.
		if (rect.width() <= width) {
			dx = (width - rect.width()) / 2 - rect.left;
		} else if (rect.left > 0) {
			dx = -rect.left;
		} else if (rect.right < width) {
			dx = width - rect.right;
		}
		if (rect.height() <= height) {
			dy = (height - rect.height()) / 2 - rect.top;
		} else if (rect.top > 0) {
			dy = -rect.top;
		} else if (rect.bottom < height) {
			dy = height - rect.bottom;
		}
		// The correction also goes into zoomMatrix, so the next gesture starts from the corrected
		// position rather than drifting back out.
		zoomMatrix.postTranslate(dx, dy);
		drawMatrix.postTranslate(dx, dy);
		setImageMatrix(drawMatrix);
	}
}
