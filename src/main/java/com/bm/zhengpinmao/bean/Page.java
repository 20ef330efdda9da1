/*
 * Paging state made of page count, current page, page size, item total and an isUpToLoad flag that
 * starts false.
 */
package com.bm.zhengpinmao.bean;

public class Page {
	// pageCount通过 总共item数除以每一页item数得出
	public int pageCount;
	// 分页标记,当前是第几页
	public int pageNo;
	// 每一页的item数目
	public int pageSize;
	// 总item的数目
	public int totalCount;

	/**
	 * 
	 * 是否加载更多的标记,默认不加载更多
	 * 
	 */
	public boolean isUpToLoad = false;

	public Page() {
	}

	/**
	 * Takes all four counts as given; nothing here checks that pageCount agrees with totalCount
	 * and pageSize, and isUpToLoad stays false.
	 */
	public Page(int pageCount, int pageNo, int pageSize, int totalCount) {
		this.pageCount = pageCount;
		this.pageNo = pageNo;
		this.pageSize = pageSize;
		this.totalCount = totalCount;
	}
}
