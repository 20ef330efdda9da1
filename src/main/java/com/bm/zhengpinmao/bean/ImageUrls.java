/*
 * Serializable holder for an image result: a status, a key-to-URL map and five separate image
 * strings.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;
import java.util.HashMap;

/**
 * 请求回来的 阿里云 图片存储
 */
public class ImageUrls implements Serializable {

	private static final long serialVersionUID = -4182370464414943115L;

	public String status;

	public HashMap<String, String> urls;

	public String img1;

	public String img2;

	public String img3;

	public String img4;

	public String img5;

	/**
	 * Checks only its argument, never the fields; returns true for null or a zero-length string,
	 * while a string of spaces counts as non-empty.
	 */
	public boolean isUrlEmpty(String imageStr) {
		return imageStr == null || !(imageStr.length() > 0);
	}
}
