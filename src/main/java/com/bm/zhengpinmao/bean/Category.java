/*
 * A serializable id-and-name pair for a product category. The fixed serialVersionUID keeps saved
 * forms readable across builds.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

/**
 * 商品分类
 */
public class Category implements Serializable {

	private static final long serialVersionUID = 3518402377395148256L;

	public Category(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public Category() {
	}

	public int id;

	public String name;
}
