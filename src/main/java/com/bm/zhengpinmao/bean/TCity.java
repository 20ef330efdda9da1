/*
 * Region node holding its id, names, pinyin and initial, with the next level below it. It is
 * Cloneable, so a copy's own fields can be changed without touching the node in the tree.
 */
package com.bm.zhengpinmao.bean;

import java.util.List;

/**
 * 省/市/区三级地区节点(assets/cities.json)，nextArea为下一级，最后一级为null
 */
public class TCity implements Cloneable {

	public int id;

	// 首字母
	public String first;

	// 拼音
	public String full;

	public String fullName;

	public String name;

	public List<TCity> nextArea;

	/**
	 * 浅拷贝，nextArea与原对象共用
	 */
	@Override
	public Object clone() throws CloneNotSupportedException {
		return super.clone();
	}
}
