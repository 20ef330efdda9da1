/*
 * A quantity picker that shows a count with plus and minus icons. A click changes the count by
 * one, keeping it between 1 and maxCount, then updates the text and notifies the listener. A click
 * at a limit, or while disabled, changes nothing and notifies no one. setCount sets any value
 * directly. A touch listener field steps the count on each move event once a press has lasted over
 * 400 ms; it reads the direction from the touched view's Boolean tag.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bm.zhengpinmao.R;

public class SelectCountView extends LinearLayout implements View.OnClickListener {

    private ImageView plus, minus;
    private TextView countView;
    /**
     * count starts at 1, the lower bound clicks keep. maxCount defaults to Integer.MAX_VALUE,
     * which in practice is no upper limit.
     */
    private int count = 1, maxCount = Integer.MAX_VALUE;

    /**
     * isEnabled and setEnabled are overridden without calling super. The flag therefore only gates
     * this view's click and touch handling and greys the count text.
     */
    private boolean isEnabled = true;

    private OnCountChangedListener listener;

    @Override
    public boolean isEnabled() {
        return isEnabled;
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;

        if (isEnabled) {
            countView.setTextColor(0xff666666);
        } else {
            countView.setTextColor(0xffcccccc);
        }
    }

    public void setOnCountChangedListener(OnCountChangedListener listener) {
        this.listener = listener;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        // Stores the value as given, with no range check and no listener call.
        this.count = count;
        setText();
    }

    public int getMaxCount() {
        return maxCount;
    }

    public void setMaxCount(int maxCount) {
    }

    public SelectCountView(Context context) {
        super(context);

        init(context);
    }

    public SelectCountView(Context context, AttributeSet attrs) {
        super(context, attrs);

        init(context);
    }

    private void init(Context context) {

        LayoutInflater.from(context).inflate(
                R.layout.view_select_count, this);

        plus = (ImageView) findViewById(R.id.iv_plus);
        minus = (ImageView) findViewById(R.id.iv_min);
        countView = (TextView) findViewById(R.id.tv_count);

        plus.setOnClickListener(this);

        minus.setOnClickListener(this);

        setText();
    }

    private void setText() {
        countView.setText(String.valueOf(count));
    }

    public interface OnCountChangedListener {
        void onCountChanged(SelectCountView view, int count);
    }

    @Override
    public void onClick(View v) {
        if (isEnabled) {

            switch (v.getId()) {
                case R.id.iv_plus:

                    // At maxCount it returns before setText and before the listener, so no change
                    // event fires.
                    if (count < maxCount) {
                        count++;
                    } else {
                        return;
                    }

                    setText();
                    break;

                case R.id.iv_min:

                    if (count > 1) {
                        count--;
                    } else {
                        return;
                    }

                    setText();
                    break;
            }

            // Reached only after a real change. Clicks from other views with this listener fall
            // through the switch and still notify.
            if (listener != null) {
                listener.onCountChanged(this, count);
            }
        }
    }

    // 长按增减数量
    View.OnTouchListener touch = new View.OnTouchListener() {

        long down, current;
        final long clickTime = 400; // 长按触发阈值（毫秒）

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (isEnabled) {

                // The touched view's tag must be a Boolean: true steps up and false steps down. A
                // missing tag throws when it is unboxed.
                boolean flag = (boolean) v.getTag();

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        down = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        current = System.currentTimeMillis();
                        // Every move event after 400 ms steps once, so the repeat rate follows how
                        // often move events arrive. The listener is not notified during the hold.
                        if (current - down > clickTime) {
                            if (flag) {
                                if (count < maxCount) {
                                    count++;
                                }
                            } else {
                                if (count > 1) {
                                    count--;
                                }
                            }
                            setText();
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        // performClick runs the view's click listener. For plus and minus that is
                        // onClick, which adds one more step and notifies the listener.
                        v.performClick();
                default:
                    break;
                }
            }
            // Touches are always consumed, even when disabled.
            return true;
        }
    };

}
