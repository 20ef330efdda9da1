/*
 * Serializable pair of a brand id and name, filled either by the two-argument constructor or field
 * by field.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class Brand implements Serializable {

	private static final long serialVersionUID = 2570632237062553953L;

	public Brand(int id, String brand_name) {
		this.id = id;
		brandName = brand_name;
	}

	public Brand() {
	}

	public int id;

	public String brandName;
}
