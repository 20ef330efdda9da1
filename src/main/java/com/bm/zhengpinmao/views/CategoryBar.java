/*
 * A slide-in side panel that lists categories, brands or business circles, with three tab titles
 * choosing which list the ListView shows. setData stores the three lists in a map keyed by the tab
 * titles and creates the adapter on its first call; the adapter reads the list for the current tab
 * index each time it is asked. onLayout shifts the whole view right by the panel width and builds
 * the slide animators, so show and hide need a layout pass first. Tapping the handle bar slides
 * the panel in and fades the bar out. Tapping close or an item slides it back, and an item tap
 * also reports the tab index and the item to the listener.
 */
package com.bm.zhengpinmao.views;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.Brand;
import com.bm.zhengpinmao.bean.BusinessCircle;
import com.bm.zhengpinmao.bean.Category;
import com.bm.zhengpinmao.utils.ViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@SuppressLint("NewApi")
public class CategoryBar extends LinearLayout implements View.OnClickListener, AdapterView.OnItemClickListener{

	@SuppressLint("InflateParams")
	public interface OnItemClickListener{
		void onItemClick(int index,Object obj);
	}
	/**
	 * Tab titles used as the keys of data; position 0 to 2 matches index and the cases in getView.
	 */
	private static final String[] groupNames={"品类","品牌","市场圈"};
	private LinearLayout bar;
	private LinearLayout content;
	private ImageView close;
	private ListView dataList;
	private ObjectAnimator show;
	private ObjectAnimator hide;
	private ObjectAnimator tshow;
	private ObjectAnimator thide;
	private OnItemClickListener listener;
	private CategoryAdapter adapter;
	private Context context;
	private TextView tv_group_name1,tv_group_name2,tv_group_name3;
	private List<Category> c=new ArrayList<Category>();
	private List<Brand> b=new ArrayList<Brand>();
	private List<BusinessCircle> bc=new ArrayList<BusinessCircle>();
	/**
	 * Insertion-ordered map whose values are the same list objects held in c, b and bc.
	 */
	private HashMap<String,List> data=new LinkedHashMap<String,List>();
	/**
	 * Row position highlighted in the current tab; -1 means none, and every tab switch resets it.
	 */
	private int selected=-1;
	/**
	 * Current tab, 0 to 2, used to pick the key from groupNames.
	 */
	private int index=0;
	public CategoryBar(Context context) {
		super(context);
		init(context);
	}
	

	public CategoryBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public CategoryBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	
	public void setOnItemClickListener(OnItemClickListener listener) {
		this.listener = listener;
	}
	
	public ListView getDataList() {
		return dataList;
	}

	public List<Category> getData() {
		return c;
	}

	/**
	 * Tab taps call adapter.notifyDataSetChanged, and the adapter only exists after this method
	 * runs, so it must be called before users can switch tabs.
	 */
	public void setData(List<Category> c,List<Brand> b,List<BusinessCircle> bc) {
		this.c = c;
		this.b=b;
		this.bc=bc;
		data.put(groupNames[0], c);
		data.put(groupNames[1], b);
		data.put(groupNames[2], bc);
		if(adapter==null){
			adapter=new CategoryAdapter();
			dataList.setAdapter(adapter);
		}
		adapter.notifyDataSetChanged();
		
	}

	public CategoryAdapter getAdapter() {
		return adapter;
	}


	@SuppressLint("InflateParams")
	private void init(Context context){
		this.context=context;
		LayoutInflater.from(context).inflate(R.layout.comm_choose_item, this);
		bar=(LinearLayout) findViewById(R.id.ll_category_right);
		content=(LinearLayout) findViewById(R.id.ll_category_more);
		close=(ImageView) findViewById(R.id.iv_close);
		dataList=(ListView) findViewById(R.id.lv_productlist_ct);
		tv_group_name1=(TextView) findViewById(R.id.tv_group_name1);
		tv_group_name2=(TextView) findViewById(R.id.tv_group_name2);
		tv_group_name3=(TextView) findViewById(R.id.tv_group_name3);
		tv_group_name1.setOnClickListener(this);
		tv_group_name2.setOnClickListener(this);
		tv_group_name3.setOnClickListener(this);
		// Tab 0 starts highlighted to match the initial index of 0.
		tv_group_name1.setTextColor(0xFF29D2CA);
		dataList.setOnItemClickListener(this);
		bar.setOnClickListener(this);
		close.setOnClickListener(this);
		setOnClickListener(this);
		// tshow fades the handle bar to transparent while the panel slides in; when it ends, the
		// bar is disabled so it stops taking taps.
		tshow=ObjectAnimator.ofFloat(bar, "alpha", 0);
		tshow.setDuration(300);
		tshow.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				bar.setEnabled(false);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		// thide fades the bar back to opaque and re-enables it when it finishes.
		thide=ObjectAnimator.ofFloat(bar, "alpha",1);
		thide.setDuration(300);
		thide.addListener(new Animator.AnimatorListener() {
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) {
				bar.setEnabled(true);
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Only when size or position changed: move the view right by the panel width so it starts
		// hidden, and rebuild show and hide for that width. For example, a 600 px panel gives
		// translationX 600; show animates to 0 and hide back to 600. Any later changed layout also
		// snaps the panel back to hidden.
		if(changed){
			setTranslationX(content.getWidth());
			show=ObjectAnimator.ofFloat(this, "translationX", 0);
			show.setDuration(300);
			hide=ObjectAnimator.ofFloat(this, "translationX", content.getWidth());
			hide.setDuration(300);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Each tab case highlights its own title, greys the other two, sets index, clears the
		// selection and refreshes, so getCount and getView then read the new tab's list.
		switch(v.getId()){
		case R.id.ll_category_right:
			show();
			break;
		case R.id.iv_close:
			hide();
			break;
		case R.id.tv_group_name1:
			tv_group_name1.setTextColor(0xFF29D2CA);
			tv_group_name2.setTextColor(0xFF666666);
			tv_group_name3.setTextColor(0xFF666666);
			index=0;
			selected=-1;
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_group_name2:
			tv_group_name2.setTextColor(0xFF29D2CA);
			tv_group_name1.setTextColor(0xFF666666);
			tv_group_name3.setTextColor(0xFF666666);
			index=1;
			selected=-1;
			adapter.notifyDataSetChanged();
			break;
		case R.id.tv_group_name3:
			tv_group_name3.setTextColor(0xFF29D2CA);
			tv_group_name2.setTextColor(0xFF666666);
			tv_group_name1.setTextColor(0xFF666666);
			index=2;
			selected=-1;
			adapter.notifyDataSetChanged();
			break;
		}
	}
	/**
	 * show and hide are only created in onLayout, so this needs a completed layout pass.
	 */
	public void show(){
		show.start();
		tshow.start();
	}
	public void hide(){
		hide.start();
		thide.start();
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The tapped row is recorded before the refresh so it is drawn in the accent colour; the
		// listener gets the tab index and the item taken from the adapter.
		selected=position;
		if(listener!=null)
			listener.onItemClick(index,parent.getAdapter().getItem(position));
		adapter.notifyDataSetChanged();
		hide();
	}

	
	/**
	 * Looks up the current tab's list on every call, so changing index and notifying switches
	 * lists without a new adapter.
	 */
	class CategoryAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return data.get(groupNames[index]).size();
		}

		@Override
		public Object getItem(int position) {
			return data.get(groupNames[index]).get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(convertView==null)
				convertView=LayoutInflater.from(context).inflate(R.layout.item_catgorybar, null);
			TextView tv_category_name = ViewHolder.get(convertView, R.id.tv_categorybar_name);
			// Each bean type keeps its label in a different field; c, b and bc are read by
			// position and are the same lists stored in data by setData.
			switch (index) {
                case 0:
                    tv_category_name.setText(c.get(position).name);
                    break;
                case 1:
                    tv_category_name.setText(b.get(position).brandName);
                    break;
                case 2:
                    tv_category_name.setText(bc.get(position).name);
                    break;
            }
			// Every row has its colour set explicitly, because a recycled convertView may still
			// carry the highlight from an earlier row.
			if(selected==position){
				tv_category_name.setTextColor(0xFF29D2CA);
			}else{
				tv_category_name.setTextColor(0xFF666666);
			}
			return convertView;
		}
		
	}
}
