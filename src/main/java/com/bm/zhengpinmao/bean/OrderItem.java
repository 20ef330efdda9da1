/*
 * Serializable order line that links an order id, a count and a creation date with embedded
 * Product, Coupon and Module objects, plus flat copies of names, ids, image, price text and
 * express fee.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

/**
 * 订单详情页面，订单列表容器
 */
public class OrderItem implements Serializable {

	private static final long serialVersionUID = 7973923605820936457L;
	// id
	public int id;

	public int couponId;

	public int order_id;

	/**
	 * 商品数量
	 */
	// Count
	public int count;

	/**
	 * 订单 创建时间
	 */
	// create_date
	public String create_date;

	public String bussName;

	public String productId;

	public String img;

	public String module;

	public String productPrice;

	public String productTitle;

	// express_fee
	public double expressFee;

	public String bussId;

	public Product product;

	public Coupon coupon;

	public Module modules;

	/**
	 * The first argument goes into couponId, not id, so id stays 0; the Module argument is stored
	 * in modules, which leaves the string field module null.
	 */
	public OrderItem(int id, int order_id, int count, String create_date, Module module, Coupon coupon, Product product) {
		this.couponId = id;
		this.order_id = order_id;
		this.count = count;
		this.create_date = create_date;
		this.modules = module;
		this.coupon = coupon;
		this.product = product;

	}

	public OrderItem() {
	}
}
