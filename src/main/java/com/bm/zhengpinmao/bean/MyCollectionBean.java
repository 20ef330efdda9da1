/*
 * Serializable collected-product entry; price, memberId and productId are strings, while id and
 * status are ints.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

/**
 * 我的收藏 》 商品
 */
public class MyCollectionBean implements Serializable {
	private static final long serialVersionUID = 1L;
	// id
	public int id;

	public String name;

	public String price;

	public String memberId;

	public String img1;

	public String productId;

	public int status;
}
