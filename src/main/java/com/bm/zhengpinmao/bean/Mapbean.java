/*
 * Serializable map point with boxed latitude and longitude, plus a place name, an address and a
 * phone, all set by the single constructor.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class Mapbean implements Serializable {

	private static final long serialVersionUID = -5153467051743193223L;
	/**
	 * Lat and Lon are boxed Double, so they can be null, and unboxing a null into a double throws
	 * NullPointerException.
	 */
	public Double Lat;
	public Double Lon;

	public String place;
	public String address;
	public String tel;

	public Mapbean(Double lat, Double lon, String place, String address, String tel) {
		Lat = lat;
		Lon = lon;
		this.place = place;
		this.address = address;
		this.tel = tel;
	}

}
