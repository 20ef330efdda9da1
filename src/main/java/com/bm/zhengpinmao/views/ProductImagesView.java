/*
 * Shows a list of image URLs as swipeable pages with one dot per image below them. Tapping an
 * image opens ViewProductImageActivity with the whole list and the tapped index. setData must run
 * first: it inflates the layout, builds the dots and one CustomNetworkImageView per URL, then
 * installs the adapter and the page listener. With three or more images the adapter reports
 * Integer.MAX_VALUE pages and maps each page to image page % count, so the same count views are
 * reused across pages. The pages array lets destroyItem tell whether a view still belongs to the
 * page being dropped.
 */
package com.bm.zhengpinmao.views;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bm.zhengpinmao.App;
import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.activity.ViewProductImageActivity;
import com.bm.zhengpinmao.utils.DisplayUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 展示商品图片的ViewPager
 *
 */
public class ProductImagesView extends LinearLayout implements View.OnClickListener {



    private ViewPager vp_ads;
    private LinearLayout ll_dots;

    private List<CustomNetworkImageView> images;
    private List<View> dots;
    private List<String> ads;

    private Context context;
    private int count = 0;
    // The page that each image's view stands for now.
    private int[] pages;

    public ProductImagesView(Context context) {
        super(context);
        this.context = context;
    }

    public ProductImagesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * A null or empty list returns at once and leaves whatever was shown before. Otherwise the
     * list itself is stored, and onClick later sends that same list.
     */
    public void setData(List<String> data) {
        if (data == null || data.size() < 1) {
            return;
        }

        ads = data;
        init();
        initViews();
        initViewPager();
        invalidate();
    }

    public List<String> getData() {
        return ads;
    }

    private void init() {
        // Clears the views from an earlier setData call, so calling it again does not stack a
        // second layout and a second row of dots.
        removeAllViews();
        LayoutInflater.from(context).inflate(
                R.layout.view_product_images, this);

        vp_ads = (ViewPager) findViewById(R.id.vp_ads);
        ll_dots = (LinearLayout) findViewById(R.id.ll_dots);
    }

    private void initViews() {
        // count is the modulus used by the adapter and the page listener. It is at least 1 here
        // because setData rejects empty lists.
        count = ads.size();

        images = new ArrayList<>();
        pages = new int[count];
        dots = new ArrayList<>();
        for (int i = 0; i < count; i++) {
            View view = buildChildView();
            ll_dots.addView(view);
            dots.add(view);
        }

        for (int i = 0; i < count; i++) {
            CustomNetworkImageView imageView = new CustomNetworkImageView(context);
            // The tag holds the image index that onClick reads back to tell the viewer which image
            // to open.
            imageView.setTag(i);
            imageView.setOnClickListener(this);
            imageView.setImageUrl(
                    ads.get(i), App.getInstance().mImageLoader);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            images.add(imageView);
        }
    }

    private void initViewPager() {
        vp_ads.setAdapter(new RecommendAdAdapter());
        vp_ads.setOnPageChangeListener(new RecommendAdPageChangedListener());
        // Starting far from page 0 leaves room to swipe left. With 4 images this is page 400, and
        // 400 % 4 = 0, so the first image shows. Fewer than three images do not wrap: page 0.
        vp_ads.setCurrentItem(count < 3 ? 0 : count *100);
        // The first dot is lit directly because the starting page always maps to image 0.
        dots.get(0).setBackgroundResource(R.drawable.dot_focused);
    }

    private View buildChildView() {
        View view = new View(context);
        LayoutParams lp = new LayoutParams(DisplayUtil.dip2px(context, 8),
                DisplayUtil.dip2px(context, 8));
        view.setBackgroundResource(R.drawable.dot_normal);
        lp.setMargins(DisplayUtil.dip2px(context, 3), 0,
                DisplayUtil.dip2px(context, 3), 0);
        view.setLayoutParams(lp);
        return view;
    }

    class RecommendAdAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            // Below three images the pager has exactly count pages and does not wrap. Otherwise it
            // is effectively endless, and page 401 with 4 images shows image 401 % 4 = 1.
            return count < 3 ? count : Integer.MAX_VALUE;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return arg0 == arg1;
        }

        @Override
        public Object instantiateItem(View container, int position) {
            // Records the owning page before position is reduced to an index. For example, page
            // 403 with 4 images sets pages[3] = 403.
            pages[position % count] = position;
            position = position % count;

            // A view can have only one parent. If an older page still holds this image, it is
            // detached before being added for the new page.
            if (images.get(position).getParent() != null) {
                ((ViewPager) images.get(position).getParent()).removeView(images.get(position));
            }
            ((ViewPager) container).addView(images.get(position));

            return images.get(position);
        }

        @Override
        public void destroyItem(View container, int position, Object object) {
            // The page being destroyed can map to an image whose view a live page has taken since
            // (opening on page count*100 takes image 0 from page 0). Such a view stays in place.
            if (pages[position % count] == position) {
                ((ViewPager) container).removeView(images.get(position % count));
            }
        }
    }

    class RecommendAdPageChangedListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int arg0) {

        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {

        }

        @Override
        public void onPageSelected(int pageIndex) {
            // Lights only the dot for the selected image. For example, page 402 with 4 images
            // lights dot 2 and resets the others.
            int position = pageIndex % count;
            for (int i = 0; i < count; i++) {
                if (i == position) {
                    dots.get(i).setBackgroundResource(R.drawable.dot_focused);
                } else {
                    dots.get(i).setBackgroundResource(R.drawable.dot_normal);
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        // The index stored as the tag in initViews.
        int position = (Integer) v.getTag();
        Intent intent = new Intent(context, ViewProductImageActivity.class);
        intent.putExtra("IMAGES", (Serializable) ads);
        intent.putExtra("POSITION", position);
        context.startActivity(intent);
    }

}
