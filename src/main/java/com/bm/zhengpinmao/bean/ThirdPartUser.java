/*
 * Serializable holder for a third-party account's name, avatar, access token and user id.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;

public class ThirdPartUser implements Serializable {
	private static final long serialVersionUID = 6517275316425992355L;

	public String name;

	public String avatar;

	public String accessToken;

	public String userId;
}
