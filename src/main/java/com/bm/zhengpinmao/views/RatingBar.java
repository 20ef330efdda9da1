/*
 * Shows a rating level as up to four icons. The kind of icon moves up a tier every four levels:
 * star, then diamond, then crown. setLevel stores the level, and validateLevel calls countLevel to
 * split it into an icon count from 1 to 4 and a tier. It then shows that many icons with the
 * tier's drawable and hides the rest. Level 0 hides the whole bar.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.zhengpinmao.R;

import java.util.ArrayList;
import java.util.List;

public class RatingBar extends LinearLayout {

    /**
     * The number of icon slots, which is also the number of levels in each tier.
     */
    public static final int level_count = 4;

    public static final int TYPE_STAR = 0;
    public static final int TYPE_DIAMOND = 1;
    public static final int TYPE_CROWN = 2;

    private ImageView iv_rating1;
    private ImageView iv_rating2;
    private ImageView iv_rating3;
    private ImageView iv_rating4;

    /**
     * Kept in layout order, so the first count slots are the ones shown.
     */
    private List<ImageView> resourses = new ArrayList<>();

    private int level = 0, count, type;

    public RatingBar(Context context) {
        super(context);
        init(context);
    }

    public RatingBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
        validateLevel();
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(
                R.layout.view_rating, this);
        iv_rating1 = (ImageView) findViewById(R.id.iv_rating1);
        iv_rating2 = (ImageView) findViewById(R.id.iv_rating2);
        iv_rating3 = (ImageView) findViewById(R.id.iv_rating3);
        iv_rating4 = (ImageView) findViewById(R.id.iv_rating4);

        resourses.add(iv_rating1);
        resourses.add(iv_rating2);
        resourses.add(iv_rating3);
        resourses.add(iv_rating4);
    }

    /**
     * 设置Rating等级
     */
    private void validateLevel() {
        countLevel();

        // For level 0, countLevel has already hidden the whole bar, so the icons are left as they
        // were.
        if (count == 0) {
//            level 0 不显示
        } else {
            for (int i = 0; i < level_count; i++) {
                if (i < count) {
                    // A tier above crown (level 13 or more) matches no case. Those icons keep
                    // their previous drawable but are still made visible.
                    switch (type) {
                        case TYPE_STAR:
                            switchImage(resourses.get(i), R.drawable.star);
                            break;
                        case TYPE_DIAMOND:
                            switchImage(resourses.get(i), R.drawable.diamond);
                            break;
                        case TYPE_CROWN:
                            switchImage(resourses.get(i), R.drawable.crown);
                            break;
                    }
                    resourses.get(i).setVisibility(VISIBLE);
                } else {
                    resourses.get(i).setVisibility(GONE);
                }

            }
        }
    }

    private void countLevel() {
        if (level == 0) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
            // Level 6 gives count 2 and type 1, so two diamonds. Level 8 leaves remainder 0, which
            // becomes count 4 with type 1: four diamonds rather than zero crowns.
            count = level % level_count;
            type = level / level_count;

            if (count == 0) {
                count = level_count;
                type--;
            }
        }

    }

    /**
     * 改变图片
     */
    private void switchImage(ImageView imageView, int resId) {
        imageView.setImageResource(resId);
    }
}
