/*
 * Serializable ad entry with an id, product and merchant ids, an image source, a count, a link
 * type and a link source.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class RecommendAd implements Serializable {

	private static final long serialVersionUID = 8858419971049276426L;

	// id: 1,
	public int id;

	// productid: -1,
	public int productid;

	// bussid: -1,
	public int bussid;

	// imgsrc
	public String imgsrc;

	// count: 4,
	public int count;

	/**
	 * '类型 1：内部链接 0:外部链接’
	 */

	public int linkType;

	public String linkSrc;

	/**
	 * Sets the first five fields; linkType stays 0 and linkSrc stays null.
	 */
	public RecommendAd(int id, int product_id, int buss_id, String img_src, int count) {

		this.id = id;
		this.productid = product_id;
		this.bussid = buss_id;
		this.imgsrc = img_src;
		this.count = count;
	}

	public RecommendAd() {
	}
}
