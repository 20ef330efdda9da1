/*
 * Shop entry with an int id and icon, title, auth and level strings; unlike most of these classes,
 * it is not Serializable.
 */
package com.bm.zhengpinmao.bean;

/**
 * 我的收藏 》 店铺
 */
public class MyCollectionShopBean {

	public int id;
	/**
	 * 头像
	 */
	public String icon;
	/**
	 * 标题
	 */
	public String title;
	/**
	 * key
	 */
	public String auth;
	/**
	 * 等级
	 */
	public String level;

	/**
	 * This is the only constructor, so the class has no no-argument form; it sets four fields and
	 * leaves id at 0.
	 */
	public MyCollectionShopBean(String icon, String title, String auth, String level) {
		this.icon = icon;
		this.title = title;
		this.auth = auth;
		this.level = level;
	}
}
