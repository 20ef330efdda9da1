/*
 * Caches child views per convertView in a SparseArray kept as its tag, so each id is looked up
 * once per recycled row. The tag is therefore reserved: any other object stored there breaks the
 * cast.
 */
package com.bm.zhengpinmao.utils;

import android.util.SparseArray;
import android.view.View;

/**
 * Adapter中复用item子控件：查找过的控件保存在convertView的tag(SparseArray)中
 */
public class ViewHolder {

	@SuppressWarnings("unchecked")
	public static <T extends View> T get(View convertView, int id) {
		SparseArray<View> viewHolder = (SparseArray<View>) convertView.getTag();
		if (viewHolder == null) {
			viewHolder = new SparseArray<View>();
			convertView.setTag(viewHolder);
		}
		View childView = viewHolder.get(id);
		if (childView == null) {
			childView = convertView.findViewById(id);
			viewHolder.put(id, childView);
		}
		return (T) childView;
	}
}
