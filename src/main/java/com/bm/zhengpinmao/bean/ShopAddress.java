package com.bm.zhengpinmao.bean;

import java.io.Serializable;

/**
 * 商家返回的 收货地址
 */
public class ShopAddress implements Serializable {
	/**
	 * id, memberId and areaId are Strings here, unlike the int ids in ReceiveAddress.
	 */
	private static final long serialVersionUID = -3852337421214374853L;
	// "id": 5,
	/**
	 * id 标志
	 */
	public String id;
	// "memberId": 155,
	/**
	 * 会员id
	 */
	public String memberId;
	// "areaId": "72",
	/**
	 * 街道id
	 */
	public String areaId;
	/**
	 * 收货地址
	 */
	public String areaName;
	/**
	 * 收货手机号
	 */
	public String receivePhone;
	/**
	 * 收货姓名
	 */
	public String receiveName;
	/**
	 * 收货详细地址
	 */
	public String receiveAddress;
	// "isDefault": false,
	/**
	 * 是否默认
	 */
	public Boolean isDefault;
	/**
	 * 邮编
	 */
	public String postalCode;

}
