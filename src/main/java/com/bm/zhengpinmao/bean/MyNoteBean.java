/*
 * Serializable note record with account, nickname, phone, id, icon, title, content, creation date,
 * five image strings and a member id string.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class MyNoteBean implements Serializable {
	private static final long serialVersionUID = -5229603028601499875L;

	// 用户帐号
	public String username;
	// 昵称
	public String nickname;
	// 手机号码
	public String phone;

	// id
	public int id;

	public String icon;

	// content
	public String content;

	// title
	public String title;

	// createdate
	public String createdate;

	/**
	 * The five image fields are separate strings, so each must be read or checked on its own, with
	 * no list to loop over.
	 */
	public String img1;

	public String img2;

	public String img3;

	public String img4;

	public String img5;

	public String memberid;

}
