/*
 * Serializable city with an id, a display name, a spelled-out name and an initial. The
 * three-argument constructor sets id, name and first, but leaves full null.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class City implements Serializable {
	private static final long serialVersionUID = -7884283842711412592L;

	public String id;
	// 汉字 "name\":\"郑州
	public String name;
	// 拼音"fullSpell\":\"zhengzhou
	public String full;
	// 首字母"firstSpell\":\"z"
	public String first;

	public City(String id, String name, String firstSpell) {
		this.id = id;
		this.name = name;
		this.first = firstSpell;
	}

	public City() {
	}
}
