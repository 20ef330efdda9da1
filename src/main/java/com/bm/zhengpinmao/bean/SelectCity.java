/*
 * Wraps one list of City objects under allCities.
 */
package com.bm.zhengpinmao.bean;

import java.util.List;

/**
 * 首页 & 上面的需求
 */
public class SelectCity {

	public List<City> allCities;

}
