package com.bm.zhengpinmao.bean;

/**
 * busId and productId are ints here, while several other beans hold business ids as Strings.
 */
public class ShoppingCardItem {
	// productId
	public int productId;
	// title
	public String title;
	// brandName
	public String brandName;
	// bussName
	public String bussName;
	// telephone
	public String telephone;
	// expressCharge
	public double expressCharge;
	// memberId
	public int memberId;
	// moduleDetail
	public String moduleDetail;
	// moduleId
	public int moduleId;
	// price
	public double price;
	// id
	public int id;
	// count
	public int count;
	// img1
	public String img1;
	// isSale
	public int isSale;
	// busId
	public int busId;

}
