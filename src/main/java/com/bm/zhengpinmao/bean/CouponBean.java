/*
 * Groups a list of coupons under one merchant name and string id.
 */
package com.bm.zhengpinmao.bean;

import java.util.List;

public class CouponBean {
	
	public String bussName;
	
	public String bussId;
	
	public List<Coupon> couponList;

}
