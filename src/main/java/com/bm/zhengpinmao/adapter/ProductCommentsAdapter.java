/*
 * Reuses every CommentsAdapter row rule and only swaps the row layout.
 */
package com.bm.zhengpinmao.adapter;

import android.content.Context;

import com.bm.zhengpinmao.R;
import com.bm.zhengpinmao.bean.Comment;

import java.util.List;

/**
 * 商品详情页的前两条评价: the CommentsAdapter rows in the shorter item_comment layout. The list
 * is null when the product has no comments.
 */
public class ProductCommentsAdapter extends CommentsAdapter {

	public ProductCommentsAdapter(Context context, List<Comment> data) {
		super(context, data);
		// Set after super returns and still takes effect, because layoutId is first read when a
		// row is inflated.
		layoutId = R.layout.item_comment;
	}

}
