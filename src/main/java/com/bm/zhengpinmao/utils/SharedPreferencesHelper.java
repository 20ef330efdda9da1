/*
 * Stores the user's profile, credentials, third-party id and location as strings in the
 * "user_info" preferences file. Each getter and setter pair maps one field to a fixed key in a
 * shared SharedPreferencesUtil. Setters commit at once, and getters return an empty string for
 * keys never written. getInstance must run before any other method, since it creates spf.
 */
package com.bm.zhengpinmao.utils;

import android.content.Context;

public class SharedPreferencesHelper {
	/**
	 * Static and created once, so every caller reads and writes the same file.
	 */
	private static SharedPreferencesUtil spf;
	private static SharedPreferencesHelper instance;

	private SharedPreferencesHelper() {
	}

	/**
	 * The context is used only by the first call that builds spf; contexts passed later are
	 * ignored.
	 */
	public static SharedPreferencesHelper getInstance(Context context) {
		if (instance == null) {
			instance = new SharedPreferencesHelper();
		}
		if (spf == null) {
			spf = new SharedPreferencesUtil(context, "user_info");
		}
		return instance;
	}

	public String getUserID() {
		return spf.getStringByKey("user_info_id");
	}

	public void setUserID(String userID) {
		spf.saveString("user_info_id", userID);
	}

	public String getUserNickName() {
		return spf.getStringByKey("user_info_nickName");
	}

	public void setUserNickName(String userNickName) {
		spf.saveString("user_info_nickName", userNickName);
	}

	public String getUserIcon() {
		return spf.getStringByKey("user_info_icon");
	}

	public void setUserIcon(String userIcon) {
		spf.saveString("user_info_icon", userIcon);
	}

	public String getUserPhone() {
		return spf.getStringByKey("user_info_phone");
	}

	public void setUserPhone(String phone) {
		spf.saveString("user_info_phone", phone);
	}

	public String getUserPassWord() {
		return spf.getStringByKey("user_info_password");
	}

	public void setUserPassWord(String passWord) {
		spf.saveString("user_info_password", passWord);
	}

	public String getRmPwd() {
		return spf.getStringByKey("user_info_rmpwd");
	}

	public void setRmPwd(String rempwd) {
		spf.saveString("user_info_rmpwd", rempwd);
	}

	// 删除个人信息
	public void deletePersonalInfo() {
		// Only the id and third-party id are removed; nickname, phone, password, location and the
		// other keys stay.
		spf.clearPersonaInfo("user_info_id");
		spf.clearPersonaInfo("user_info_thirdid");
	}

	public void setLocation(String location) {
		// The location keys use a different prefix from the user_info_ keys but live in the same
		// file.
		spf.saveString("zpm_location", location);
	}
	
	public String getLocation() {
		return spf.getStringByKey("zpm_location");
	}
	
	public void setLocationId(String id) {
		spf.saveString("zpm_location_id", id);
	}
	
	public String getLocationId() {
		return spf.getStringByKey("zpm_location_id");
	}

	public void setLongitude(String longitude) {
		spf.saveString("user_info_longitude", longitude);

	}

	public String getLongitude() {
		return spf.getStringByKey("user_info_longitude");
	}

	public void setLatitude(String latitude) {
		spf.saveString("user_info_latitude", latitude);
	}

	public String getLatitude() {
		return spf.getStringByKey("user_info_latitude");
	}

	public void setThirdId(String thirdId) {
		spf.saveString("user_info_thirdid", thirdId);
	}

	public String getThirdId() {
		return spf.getStringByKey("user_info_thirdid");
	}
}
