/*
 * A FrameLayout that can be dragged upward to hide it. An upward, mostly vertical drag moves its
 * top margin up by half the finger distance. On release it either animates fully off the top or
 * springs back to headerHeight. setHeight and setHeaderHeight must be called before a drag. lp is
 * only read from the layout params on the first touch event, so setParams works only after a touch
 * has arrived. Both animations are AsyncTasks that step the margin on a worker thread with 10 ms
 * pauses and apply each step on the UI thread through publishProgress.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ScrollingFrameLayout extends FrameLayout {

    /**
     * height is applied while dragging and sets the hide distance. headerHeight is the resting top
     * margin.
     */
    private int height, headerHeight;

    private ViewGroup.MarginLayoutParams lp;

    /**
     * Points to this view and is set on the first touch event. The AsyncTasks use it to apply lp.
     */
    ScrollingFrameLayout works;
    float yDown, xDown;
    long downTime, moveTime;
    boolean isAbleToPush = true;
    /**
     * Pixels the margin moves on each 10 ms step of the up and down animations.
     */
    public static final int SCROLLUP_SPEED = 80;
    public static final int SCROLLDOWN_SPEED = 35;
    private boolean isScrolled = false;

    OnScrollingFrameLayoutHidedListener listener;

    public void setOnScrollingFrameLayoutHidedListener(OnScrollingFrameLayoutHidedListener listener) {
        this.listener = listener;
    }

    public void setHeight(int height) {
        this.height = height;
    }

    public void setHeaderHeight(int headerHeight) {
        this.headerHeight = headerHeight;
    }

    public void setParams() {
        lp.topMargin = this.headerHeight;
        this.setLayoutParams(lp);
    }

    public ScrollingFrameLayout(Context context) {
        super(context);
    }

    public ScrollingFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (lp == null) {
            lp = (MarginLayoutParams) getLayoutParams();
        }
        if (works == null) {
            works = this;
        }
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Each gesture starts out able to drag and not yet scrolled. Raw screen
                // coordinates are used so that moving the view does not shift the reference point.
                isAbleToPush = true;
                isScrolled = false;
                yDown = ev.getRawY();
                xDown = ev.getRawX();
                downTime = System.currentTimeMillis();
                break;
            case MotionEvent.ACTION_MOVE:

                if (isAbleToPush) {
                    float yMove = ev.getRawY();
                    float xMove = ev.getRawX();
                    // distanceY is negative when the finger moves up.
                    int distanceY = (int) (yMove - yDown);
                    int distanceX = (int) (xMove - xDown);
                    moveTime = System.currentTimeMillis();
                    // Moves within the first 50 ms are consumed without reaching the children, so
                    // the direction is judged only after the finger has travelled for a while.
                    if (moveTime - downTime >= 50) {
                        // An upward vertical drag moves the layout and is consumed. A downward one
                        // goes to the children but keeps dragging possible. A mostly horizontal
                        // move turns dragging off for the rest of the gesture.
                        if (Math.abs(distanceY) > Math.abs(distanceX)) {
                            if (distanceY <= 0) {
                                isAbleToPush = true;
                                updateMargin(distanceY);
                                return true;
                            } else {
                                return super.dispatchTouchEvent(ev);
                            }
                        } else {
                            isAbleToPush = false;
                            return super.dispatchTouchEvent(ev);
                        }
                    }
                    return true;
                } else {
                    return super.dispatchTouchEvent(ev);
                }
            case MotionEvent.ACTION_UP:
                // Only a gesture that actually moved the margin is animated. Taps and horizontal
                // swipes reach the children as usual.
                if (isScrolled) {
                    float yUp = ev.getRawY();
                    moveTime = System.currentTimeMillis();
                    System.out.println(yDown - yUp);
                    // A quick flick hides the view: within 300 ms and at least 250 px up.
                    // Otherwise it hides once dragged at least half of height (400 px when height
                    // is 800); anything shorter springs back.
                    if (moveTime - downTime <= 300 && yDown - yUp >= 250) {
                        new ScrollUp().execute();
                        return true;
                    }
                    if (yDown - yUp >= height / 2) {
                        new ScrollUp().execute();
                        return true;
                    } else {
                        new ScrollBack().execute();
                        return true;
                    }
                } else
                    return super.dispatchTouchEvent(ev);
            default:
                return super.dispatchTouchEvent(ev);

        }
        return super.dispatchTouchEvent(ev);
    }

    private void updateMargin(int distanceY) {
        isScrolled = true;
        // The margin follows half the finger distance. With headerHeight 100, a 200 px drag up
        // gives topMargin 0.
        lp.topMargin = headerHeight + distanceY / 2;
        lp.height = height;
        this.setLayoutParams(lp);

    }

    public interface OnScrollingFrameLayoutHidedListener {
        public void onHided(MarginLayoutParams lp);
    }

    private void sleep(int time) {
        try {
            Thread.sleep(time);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    class ScrollBack extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            // Starts from the dragged margin and steps down 35 px per step. The step that reaches
            // headerHeight is not published; onPostExecute applies headerHeight instead.
            int topMargin = lp.topMargin;
            while (true) {
                topMargin = topMargin + SCROLLDOWN_SPEED;
                if (topMargin >= headerHeight) {
                    topMargin = headerHeight;
                    break;
                }
                publishProgress(topMargin);
                sleep(10);
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            lp.topMargin = topMargin[0];
            works.setLayoutParams(lp);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            lp.topMargin = headerHeight;
            works.setLayoutParams(lp);
        }

    }

    class ScrollUp extends AsyncTask<Void, Integer, Integer> {

        @Override
        protected Integer doInBackground(Void... params) {
            int topMargin = lp.topMargin;
            while (true) {
                topMargin = topMargin - SCROLLUP_SPEED;
                // The hidden position is -(height - headerHeight). For height 800 and headerHeight
                // 100 that is -700.
                if (topMargin <= -(height - headerHeight)) {
                    topMargin = -(height - headerHeight);
                    break;
                }
                publishProgress(topMargin);
                sleep(10);
            }
            return topMargin;
        }

        @Override
        protected void onProgressUpdate(Integer... topMargin) {
            lp.topMargin = topMargin[0];
            works.setLayoutParams(lp);
        }

        @Override
        protected void onPostExecute(Integer topMargin) {
            System.out.println(topMargin + "------------");
            // Applies the hidden margin, then sets lp.topMargin back to headerHeight without
            // applying it. The listener therefore receives the view's own params already set to
            // the resting margin.
            lp.topMargin = topMargin;
            works.setLayoutParams(lp);
            lp.topMargin = headerHeight;
            if (listener != null) {
                listener.onHided(lp);
            }
        }

    }
}
