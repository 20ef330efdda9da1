/*
 * Serializable record of one merchant with names, images, contacts, address, delivery days and
 * charge, shop types, location and a store flag. Every field is public and set directly, and no
 * constructor beyond the default exists, so matching values such as the two string ids busId and
 * bussid is left to whoever fills them.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商家
 */
public class BusinessMan implements Serializable {

	private static final long serialVersionUID = -5245757904387663908L;

	public int id;
	/**
	 * 商家 id
	 */
	public String busId;

	// buss_name
	public String name;

	// buss_pic
	public String busspic;

	// buss_logo
	public String logo;

	// phone
	public String phone;

	// address
	public String address;

	// telephone
	public String telephone;

	public int count;

	// reach_day
	public int reachDay;

	// express_charge
	public double expresscharge;

	/**
	 * 店铺类型
	 */
	public List<Type> types;

	public String email;

	// buss_id
	public String bussid;

	public int identify;

	// attention
	public String attention;

	public String area;

	public String distance;

	/**
	 * Longitude and latitude are plain doubles, so an unset value reads as 0.0 rather than null.
	 */
	public double longitude;

	public double latitude;

	// Level
	public int level;

	// is_store
	public int is_store;

	// announcement
	public String announcement;

}
