/*
 * Maps server error codes to fixed Chinese messages for display. Matching ignores case, so
 * "param_error" and "PARAM_ERROR" give the same text.
 */
package com.bm.zhengpinmao.utils;

public class ConvertErrorMsg {

	public static String convert(String msg) {
		String str = "";

		// A null msg throws NullPointerException here, because the first check calls a method on
		// it.
		if (msg.equalsIgnoreCase("PARAM_ERROR")) {
			str = "参数错误";
		} else if (msg.equalsIgnoreCase("PARAM_NULL")) {
			str = "参数为空";
		} else if (msg.equalsIgnoreCase("PARAM_ILLEGAL")) {
			str = "参数不合法";
		} else if (msg.equalsIgnoreCase("PARAM_EXIST")) {
			str = "参数已被使用";
		} else if (msg.equalsIgnoreCase("PARAM_EMPTY")) {
			str = "结果为空";
		} else if (msg.equalsIgnoreCase("SERVER_ERROR")) {
			str = "app端调用接口服务器异常";
		} else if (msg.equalsIgnoreCase("URL_ERROR")) {
			str = "app端url有误";
		} else if (msg.equalsIgnoreCase("UNKNOW_ERROR")) {
			str = "app端未知异常";
		} else if (msg.equalsIgnoreCase("DATA_ACCESS_ERROR")) {
			str = "app端服务接口数据层异常";
		} else if (msg.equalsIgnoreCase("SYSTEM_ERROR")) {
			str = "系统运行异常";
		} else if (msg.equalsIgnoreCase("APP_REQUEST_ERROR")) {
			str = "客户端请求异常";
		} else if (msg.equalsIgnoreCase("Code_delay")) {
			str = "验证码失效";
		} else if (msg.equalsIgnoreCase("Code_or_mobile_error")) {
			str = "验证码或者手机号码输入错误";
		} else if (msg.equalsIgnoreCase("Send_error")) {
			str = "发送失败";
		} else if (msg.equalsIgnoreCase("param_not_exist")) {
			str = "不存在";
		} else {
			str = "发生未知错误";
		}
		return str;
	}

}
