/*
 * Serializable product record with its title, area, brand, circle and category names, code,
 * express charge, type id, description, images, lowest prices, sales count, stored and sale flags,
 * comments, options, merchant, type and numeric ids. It has no constructor or logic, so related
 * values such as names and their numeric ids must be set together by the caller.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商品
 */
public class Product implements Serializable {

	private static final long serialVersionUID = -5607326842124898766L;

	// id
	public int id;
	// title
	public String title;

	public String area;

	public String brandName;

	public String circleName;

	// product_code
	public String productCode;

	// expresscharge
	public double expresscharge;

	// type_id
	public int protypeid;

	// description
	public String description;

	// img_1
	public String img1;

	// img_2
	public String img2;

	// img_3
	public String img3;

	// img_4
	public String img4;

	// img_5
	public String img5;

	/**
	 * A list kept apart from img1 to img5; nothing in this class keeps the two forms in step.
	 */
	public List<String> img;

	// min_remote_price
	public double minRemotePrice;

	// min_local_price
	public double minLocalPrice;

	// sumSaled
	public int sumSaled;
	// is_stored
	public boolean stored;

	/**
	 * 服务是否例外：1，不是，0是
	 */
	public int issale;

	public List<Comment> comments;

	/**
	 * 商品产品分类
	 */
	public List<Module> modules;

	public BusinessMan business;

	public Type type;

	public int brandid;

	public int categoryid;

	public int circleid;

	public String categoryName;

}
