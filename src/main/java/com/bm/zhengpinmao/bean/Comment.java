/*
 * Serializable comment record with content, dates, author contact and icon, parent id, reply text,
 * status and title. It keeps reply_type and replytype as two separate int fields, so each one is
 * set on its own.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class Comment implements Serializable {
	private static final long serialVersionUID = -5803646340524890423L;

	// content
	public String content;

	public String createdate;

	public String email;

	public String expirydate;

	public String icon;

	public int id;

	public int memberid;

	public String moditydate;

	public int parentid;

	public String phone;

	/**
	 * 回复回来的内容
	 */
	public String replyContent;

	public int reply_type;

	public int replytype;

	public int status;

	public String title;

	public String username;
}
