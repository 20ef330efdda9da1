/*
 * Serializable id-and-name pair; the two-argument constructor copies busiName into name, while the
 * empty constructor leaves defaults.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class BusinessCircle implements Serializable {

	private static final long serialVersionUID = -7074727054013309452L;

	public BusinessCircle(int id, String busiName) {
		this.id = id;
		this.name = busiName;
	}

	public BusinessCircle() {
	}

	public int id;

	public String name;

}
