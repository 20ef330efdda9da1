package com.bm.zhengpinmao.utils;

import java.util.HashMap;

/**
 * 自定义分享字段: the share fields (url, site, siteUrl, venueName, venueDescription) that were
 * customised; a field nobody set gives the caller's default.
 */
public class CustomShareFieldsPage {

	private static HashMap<String, String> fields = new HashMap<String, String>();

	public static String getString(String key, String defaultValue) {
		String value = fields.get(key);
		return value == null ? defaultValue : value;
	}
}
