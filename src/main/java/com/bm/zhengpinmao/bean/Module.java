/*
 * Serializable product option with detail text, supplied and sold counts, option and product ids,
 * and two prices.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class Module implements Serializable {

	private static final long serialVersionUID = -8264055225950900316L;
	// module_name" : "30斤",
	// 面额
	public String moduleDetail;
	// 包含个数
	public int supplyCount;
	// module_id
	public int moduleId;
	// saled_count: 0,
	public int saledCount;

	// product_id: 145
	public int productId;

	// remote_price: "941",
	public double remotePrice;

	// local_price: «931"
	public double localPrice;

	public Module() {
	}

	/**
	 * Sets the id, detail and supply count only; productId, saledCount and both prices stay 0.
	 */
	public Module(int moduleId, String moduleDetail, int supplyCount) {
		this.moduleId = moduleId;
		this.moduleDetail = moduleDetail;
		this.supplyCount = supplyCount;
	}
}
