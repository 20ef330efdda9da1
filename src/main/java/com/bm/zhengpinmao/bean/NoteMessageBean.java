/*
 * Pairs a page number and a total with a list of MyNoteBean entries.
 */
package com.bm.zhengpinmao.bean;

import java.util.List;

public class NoteMessageBean {
	/**
	 * Stores pageNo in page, Tolal in total, and the list reference itself, so the list is shared
	 * and not copied.
	 */
	public NoteMessageBean(int pageNo, int Tolal, List<MyNoteBean> List) {

		this.page = pageNo;
		this.total = Tolal;
		this.list = List;
	}

	public NoteMessageBean() {
	}

	public int page;

	public int total;

	public List<MyNoteBean> list;

}
