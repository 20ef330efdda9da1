/*
 * Serializable app version record with id, creation date, title, description, version code and
 * download URL, all stored as strings, so comparing versionCode values as numbers needs parsing
 * first.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class VersionUpdateBean implements Serializable {
	private static final long serialVersionUID = -6847905427266900432L;

	public String id;

	/**
	 * 创建时间
	 */
	public String createDate;

	/**
	 * 版本名
	 */
	public String title;

	/**
	 * 版本描述
	 */
	public String content;

	/**
	 * 版本号
	 */
	public String versionCode;

	/**
	 * 版本下载地址
	 */
	public String versionUrl;

}
