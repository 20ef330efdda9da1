/*
 * Serializable type entry with an id, a type name and a bussid integer.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class Type implements Serializable {

	// id: 180272,
	public int id;
	// type_name
	public String type_name;

	// buss_id: 1257,
	public int bussid;

}
