/*
 * Whole-string regular-expression checks on user input, each of which returns false for null, plus
 * two small text formatters.
 */
package com.bm.zhengpinmao.utils;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;

import com.bm.zhengpinmao.R;

import java.util.regex.Pattern;

/**
 * 输入校验与文本处理工具
 */
public class Tools {

	/**
	 * 是否为null或空字符串
	 */
	public static boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 邮箱格式
	 */
	public static boolean validateEmail(String email) {
		return email != null && Pattern.matches("^[A-Za-z0-9._%+-]+@[A-Za-z0-9-]+(\\.[A-Za-z0-9-]+)*\\.[A-Za-z]{2,}$", email);
	}

	/**
	 * 手机号：1开头的11位数字，第二位为3-9
	 */
	public static boolean validatePhone(String phone) {
		// Example: "13812345678" passes; "12812345678" fails on the second digit.
		return phone != null && Pattern.matches("^1[3-9][0-9]{9}$", phone);
	}

	/**
	 * 登录密码：6-16位英文字母或数字
	 */
	public static boolean validateLoginPassWord(String password) {
		// Underscores and other symbols fail, so "abc_123" is rejected.
		return password != null && Pattern.matches("^[A-Za-z0-9]{6,16}$", password);
	}

	/**
	 * 用户名(昵称)：2-16位汉字、英文字母、数字或下划线
	 */
	public static boolean validateUserName(String userName) {
		// Length is counted in characters, so two Chinese characters already meet the minimum.
		return userName != null && Pattern.matches("^[\\u4e00-\\u9fa5A-Za-z0-9_]{2,16}$", userName);
	}

	/**
	 * 将text中的keyword显示为主题色
	 */
	public static CharSequence changeTextColor(Context context, String keyword, String text) {
		SpannableString span = new SpannableString(text);
		// Only the first occurrence is coloured; with no match the text comes back as a span with
		// no colour.
		int start = text.indexOf(keyword);
		if (start >= 0) {
			span.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.main)), start,
					start + keyword.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		}
		return span;
	}

	/**
	 * 优惠券日期：服务器时间如"2015-06-01 10:20:30.0"，只显示日期"2015.06.01"
	 */
	public static String convertoCouponTime(String time) {
		if (isNull(time)) {
			return "";
		}
		// Without a space the whole string is kept, so "2015-06-01" also gives "2015.06.01".
		int end = time.indexOf(' ');
		if (end > 0) {
			time = time.substring(0, end);
		}
		return time.replace('-', '.');
	}
}
