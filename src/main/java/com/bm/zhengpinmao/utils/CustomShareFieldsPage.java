/*
 * Returns defaultValue unchanged for every key, so callers always get back the value they passed
 * in.
 */
package com.bm.zhengpinmao.utils;

/**
 * 自定义分享字段: the customised share fields (url, site, siteUrl, venueName, venueDescription).
 * None is customised, so every field gives the caller's default.
 */
public class CustomShareFieldsPage {

	public static String getString(String key, String defaultValue) {
		return defaultValue;
	}
}
