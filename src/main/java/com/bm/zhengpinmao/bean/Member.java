/*
 * Serializable member profile with contact details, dates, addresses, credentials, sign, icon,
 * online flag, login type, third-party id, birthday and level. It declares no constructor or
 * logic, so every value comes from direct field writes.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 会员 信息
 */
public class Member implements Serializable {
	private static final long serialVersionUID = 8828908319975334602L;

	// id
	public int id;
	// phone
	public String phone;
	// email
	public String email;

	// create_date
	public String create_date;

	public String address;

	public int is_used;

	/**
	 * List of ReceiveAddress entries, which stays null until assigned.
	 */
	public List<ReceiveAddress> addresses;

	public String postalcode;

	// name
	public String name;

	// password
	public String password;

	// sign
	public String sign;

	// icon
	public String icon;

	// isOnline
	public int isonline;

	/**
	 * '0:手机登录，1：微信登录'
	 */
	public int login_type;

	public int third_id;

	public String birthday;

	public int level;

}
