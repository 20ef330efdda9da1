/*
 * Vertical wheel picker whose whole position is the one value scrollPos; drawing, the selected
 * index and both listener calls are derived from it. A drag moves it through moveTo. A release
 * either starts a Scroller fling, which computeScroll feeds back into moveTo frame by frame, or
 * goes straight to settle. settle runs twice per gesture: first it starts a short snap so the
 * nearest row lands exactly in the middle, then, when computeScroll sees that snap finish, it runs
 * again and reports endSelect. endSelect fires only if the row differs from startSelected, the row
 * held when the gesture sequence began.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.ViewConfiguration;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;

/**
 * 滚轮选择器: a column of texts that is dragged or flung up and down; the text in the middle,
 * between the two lines, is the selected one. While it moves, selecting reports each text that
 * comes to the middle; when it has stopped on another text than before, endSelect reports it (id
 * = its index in the data).
 */
public class ScrollerNumberPicker extends View {

	/** 显示的行数 */
	private static final int ITEM_NUMBER = 5;
	private static final int NORMAL_COLOR = 0xFF999999;
	private static final int SELECTED_COLOR = 0xFF333333;
	private static final int LINE_COLOR = 0xFFDDDDDD;

	private ArrayList<String> dataList = new ArrayList<String>();
	/**
	 * Index of the row nearest the middle; moveTo keeps it equal to round(scrollPos / unitHeight),
	 * and setData and setDefault set both values together.
	 */
	private int selected = 0;
	/** Selected index when the touch began. */
	private int startSelected = 0;
	/** How far the column is moved, in px: item i is in the middle at i * unitHeight. */
	private int scrollPos = 0;
	/**
	 * Row height in px and also the scroll distance between neighbouring texts; at density 2 the
	 * 36dp here is 72px.
	 */
	private int unitHeight;
	private float normalTextSize;
	private float selectedTextSize;
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint linePaint = new Paint();
	private Scroller scroller;
	private VelocityTracker velocityTracker;
	private int minFlingVelocity;
	private float lastY;
	private OnSelectListener onSelectListener;

	public interface OnSelectListener {
		void endSelect(int id, String text);

		void selecting(int id, String text);
	}

	public ScrollerNumberPicker(Context context, AttributeSet attrs) {
		super(context, attrs);
		DisplayMetrics dm = getResources().getDisplayMetrics();
		unitHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 36, dm);
		normalTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, dm);
		selectedTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, dm);
		textPaint.setTextAlign(Paint.Align.CENTER);
		linePaint.setColor(LINE_COLOR);
		linePaint.setStrokeWidth(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 1, dm));
		scroller = new Scroller(context);
		// Releases slower than this, in px per second, snap to the nearest row instead of
		// flinging.
		minFlingVelocity = ViewConfiguration.get(context).getScaledMinimumFlingVelocity();
	}

	/**
	 * Shows a copy of the list, with the first text selected.
	 */
	public void setData(ArrayList<String> data) {
		dataList = new ArrayList<String>(data);
		// Stopping a running fling first keeps computeScroll from moving the new list to the old
		// list's position.
		scroller.forceFinished(true);
		selected = 0;
		scrollPos = 0;
		invalidate();
	}

	public ArrayList<String> getData() {
		// Returns the list the picker draws from, not a copy, so changing it changes the rows
		// without a redraw being requested.
		return dataList;
	}

	/**
	 * Selects the text at index, without telling the listener.
	 */
	public void setDefault(int index) {
		// Out-of-range indexes are ignored, which also covers an empty list.
		if (index < 0 || index >= dataList.size())
			return;
		scroller.forceFinished(true);
		selected = index;
		scrollPos = index * unitHeight;
		invalidate();
	}

	/**
	 * The selected text, "" when there is no data.
	 */
	public String getSelectedText() {
		// selected stays 0 on an empty list, so the size check is what prevents get(0) from
		// throwing.
		return selected < dataList.size() ? dataList.get(selected) : "";
	}

	public void setOnSelectListener(OnSelectListener onSelectListener) {
		this.onSelectListener = onSelectListener;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
		// Asks for five rows plus padding, e.g. 5 × 72 = 360px at density 2; resolveSize lets an
		// exact height from the parent win and caps the request at an AT_MOST limit.
		int height = resolveSize(ITEM_NUMBER * unitHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getHeight() / 2f;
		float x = getWidth() / 2f;
		// The two lines sit half a row above and below the centre, framing exactly the selected
		// row.
		canvas.drawLine(0, centerY - unitHeight / 2f, getWidth(), centerY - unitHeight / 2f, linePaint);
		canvas.drawLine(0, centerY + unitHeight / 2f, getWidth(), centerY + unitHeight / 2f, linePaint);

		// Only rows within half the view height of the middle are drawn, plus one spare on each
		// side. Example: height 360, centerY 180, unitHeight 72, scrollPos 144 gives first =
		// max(0, (int)(-0.5) - 1) = 0 and last = min(size - 1, 4 + 1).
		int first = Math.max(0, (int) ((scrollPos - centerY) / unitHeight) - 1);
		int last = Math.min(dataList.size() - 1, (int) ((scrollPos + centerY) / unitHeight) + 1);
		for (int i = first; i <= last; i++) {
			// Row i is at the centre exactly when scrollPos equals i × unitHeight.
			float y = centerY + i * unitHeight - scrollPos;
			float distance = Math.abs(y - centerY);
			// Within half a row of the centre is the same rule as moveTo's rounding, so the large
			// dark text always matches selected.
			boolean isSelected = distance < unitHeight / 2f;
			textPaint.setTextSize(isSelected ? selectedTextSize : normalTextSize);
			textPaint.setColor(isSelected ? SELECTED_COLOR : NORMAL_COLOR);
			// Texts fade towards the top and bottom.
			textPaint.setAlpha((int) (255 * (1 - 0.7f * Math.min(distance / centerY, 1f))));
			Paint.FontMetrics fm = textPaint.getFontMetrics();
			// ascent is negative, so subtracting the mean of ascent and descent puts the text's
			// visual centre on y.
			canvas.drawText(dataList.get(i), x, y - (fm.ascent + fm.descent) / 2, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// With no data, touches are swallowed without tracking, so moveTo never runs.
		if (dataList.isEmpty())
			return true;
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A touch that stops a fling or snap keeps the earlier startSelected, so endSelect
			// still compares against where the whole sequence began.
			if (scroller.isFinished()) {
				startSelected = selected;
			}
			// Stopping the scroller freezes the column where it is; the finger takes over from
			// there.
			scroller.forceFinished(true);
			lastY = y;
			if (getParent() != null) {
				// Stops scrolling parents from taking the vertical drag away from the wheel.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// Moving the finger up lowers y and raises scrollPos, which brings later rows up into
			// the middle.
			moveTo(scrollPos + (int) (lastY - y));
			lastY = y;
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			velocityTracker.computeCurrentVelocity(1000);
			int velocity = (int) velocityTracker.getYVelocity();
			// The tracker is recycled on every release and obtained again on the next touch.
			velocityTracker.recycle();
			velocityTracker = null;
			if (Math.abs(velocity) > minFlingVelocity) {
				// The velocity is negated because a downward finger (positive velocity) must lower
				// scrollPos; bounds are 0 to getMaxPos. A fling can stop between rows, which
				// computeScroll's call to settle then corrects.
				scroller.fling(0, scrollPos, 0, -velocity, 0, 0, 0, getMaxPos());
				invalidate();
			} else {
				settle();
			}
			break;
		}
		return true;
	}

	@Override
	public void computeScroll() {
		// Called during drawing; each step moves the column and asks for another frame until the
		// scroller finishes, then settle either starts the snap (which returns here) or reports.
		if (scroller.computeScrollOffset()) {
			moveTo(scroller.getCurrY());
			if (scroller.isFinished()) {
				settle();
			} else {
				invalidate();
			}
		}
	}

	private int getMaxPos() {
		// Clamped at 0 because an empty list would otherwise give (0 - 1) × unitHeight.
		return Math.max(0, (dataList.size() - 1) * unitHeight);
	}

	/**
	 * Moves the column, reporting each new text that reaches the middle.
	 */
	private void moveTo(int pos) {
		scrollPos = Math.max(0, Math.min(pos, getMaxPos()));
		// Rounds to the nearest row; with unitHeight 72, scrollPos 108 (1.5) gives 2 and 107
		// (about 1.49) gives 1.
		int index = Math.round((float) scrollPos / unitHeight);
		if (index != selected) {
			selected = index;
			if (onSelectListener != null) {
				// selecting fires on every row crossed, during flings and snaps as well as drags.
				onSelectListener.selecting(selected, getSelectedText());
			}
		}
		invalidate();
	}

	/**
	 * Brings the selected text exactly to the middle, then reports the end of the selection.
	 */
	private void settle() {
		int target = selected * unitHeight;
		if (scrollPos != target) {
			// A 200ms scroll to the row; when it ends, computeScroll calls settle again with
			// scrollPos == target.
			scroller.startScroll(0, scrollPos, 0, target - scrollPos, 200);
			invalidate();
		} else if (selected != startSelected) {
			startSelected = selected;
			if (onSelectListener != null) {
				onSelectListener.endSelect(selected, getSelectedText());
			}
		}
	}
}
