package com.bm.zhengpinmao.bean;

public class UnionInfo {
	/**
	 * This is the only field, and it stays null until assigned.
	 */
	public String tn; // 银联 订单号
}
