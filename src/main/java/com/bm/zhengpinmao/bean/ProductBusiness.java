package com.bm.zhengpinmao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 商家
 */
public class ProductBusiness implements Serializable {

	private static final long serialVersionUID = 1L;

	// id
	public int id;
	// bussid:
	public String bussid;

	// bussName
	public String bussName;
	// sum_saled:
	public int sumSaled;

	// price
	public String price;
	// old_price
	public String oldprice;

	// express_charge
	public double expresscharge;

	// identify
	public int identify;

	// phone
	public String phone;

	// email
	public String email;

	// busspic
	public String busspic;

	// logo
	public String logo;
	/**
	 * 商家类型
	 */
	public List<Type> types;

	// level
	public int level;

	// telephone
	public String telephone;

	// area: «二七区,
	public String area;

	// attention
	public String attention;

	// distance
	public String distance;

	/**
	 * Coordinates start at 0.0, so an unset position reads as 0,0.
	 */
	public double longitude;

	public double latitude;

	// is_store
	public int is_store;

	/**
	 * count is an int that stays 0 until assigned.
	 */
	public int count;

	// min_remote_price
	public double minRemotePrice;

	// min_local_price
	public double minLocalPrice;

	// address
	public String address;

}
