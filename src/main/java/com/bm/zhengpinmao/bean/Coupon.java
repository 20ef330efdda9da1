/*
 * Serializable discount coupon with amount, quantity, used count, dates, status text, merchant
 * name and id, a code, an embedded BusinessMan and a numeric condition.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class Coupon implements Serializable {

	private static final long serialVersionUID = 65320095552059680L;

	// discount
	public double discount;

	// id
	public int id;

	// quantity
	public int quantity;

	// used
	public int used;

	// expiry_date
	public String expiryDate;

	// create_date
	public String createDate;

	// with_price
	// "status":"至少消费 28.00元，可使用一张优惠券",
	public String status;

	// bussName
	public String bussName;

	// bussid
	public int bussId;

	public String code;

	public BusinessMan buss;

	public double condition;

	/**
	 * Sets only discount; every other field keeps its default, 0 for numbers and null for objects
	 * and strings.
	 */
	public Coupon(double discount_money) {
		this.discount = discount_money;
	}

	public Coupon() {
	}
}
