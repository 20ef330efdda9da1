/*
 * Generic response envelope holding a status, a message, a typed MapData payload and paging
 * information.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class BaseData<T> implements Serializable {
	private static final long serialVersionUID = 1L;
	public String status;
	public String msg;

	/**
	 * T passes into MapData, where it sets the element type of the generic list field.
	 */
	public MapData<T> data;

	public Page page;

}
