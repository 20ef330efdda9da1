/*
 * Holds a single integer id for an area and nothing else.
 */
package com.bm.zhengpinmao.bean;

public class Area {

	public int id;
}
