package com.bm.zhengpinmao.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 订单
 */
public class Order implements Serializable {

	private static final long serialVersionUID = 7207118786049505711L;

	// id: 29,
	public int id;

	// order_number: «o20160815215240890",
	// 订单编号：日期+价格
	public String orderNumber;

	// pay_date：null,
	public String payDate;

	// Pay_price: 987,"
	// ‘应付价格"
	public double payPrice;

	/**
	 * create_date and createDate are separate fields, and neither is filled from the other.
	 */
	public String create_date;

	// sum_price: 987,
	// 折扣和运费的总价
	public double sumPrice;

	// expire_price: 123
	// 实付价格
	public double expressFee;

	// 运费 实际收到的价格
	public double freePrice;

	// createDate: "2016/08/15",
	public String createDate;

	// count: 1,
	public int count;

	// out_amount: 0,
	public double outAmount;

	// pay_status: 2
	// 付款状态,1：已支付，0：未支付
	public int payStatus;

	public String bussName;

	public String bussId;

	public String bussPhone;

	public List<OrderItem> orderList;

	public Member member;

	public ShopAddress shopAddress;
	/**
	 * shopAddress and receive_address have different types and are held independently.
	 */
	public ReceiveAddress receive_address;

}
