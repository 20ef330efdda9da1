/*
 * Carries an order number with its line items, each giving a count, a title, a product price and
 * an item price.
 */
package com.bm.zhengpinmao.bean;

import java.util.List;

public class AddedOrder {

	public List<AddedOrderDetail> orderList;
	public String orderNumber;

	/**
	 * AddedOrderDetail is an inner, non-static class, so creating one needs an enclosing
	 * AddedOrder instance.
	 */
	public class AddedOrderDetail {
		public int id;
		public int count;
		public String productTitle;
		public double productPrice;
		public double itemPrice;

	}
}
