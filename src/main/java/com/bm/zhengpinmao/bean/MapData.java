/*
 * Serializable payload carried inside BaseData, with a field for each kind of data a response can
 * fill: flags and codes, member and version details, lists of ads, brands, circles, cities,
 * products, orders, cart items, comments, coupons and notes, plus price sums and counts. The type
 * parameter T sets the type of the generic list field only; every other field has a fixed type. It
 * declares no constructor or logic, so unfilled fields stay null, false or 0.
 */
package com.bm.zhengpinmao.bean;

import java.io.Serializable;
import java.util.List;

public class MapData<T> implements Serializable {
	private static final long serialVersionUID = 2L;

	public boolean isStored;

	public String phone;

	public String vCode;

	public String versionUrl;

	public VersionUpdateBean versions;
	
	/**
	 * 1、用于 首页推荐接口 返回的广告数据 2、收藏接口
	 */
	public List<RecommendAd> advertisementList;

	/**
	 * 用户信息
	 */
	public Member member;

	public UnionInfo unionInfo;

	/**
	 * 支付之前先已经添加到的订单list
	 */
	public List<AddedOrder> addItemList;

	/**
	 * 首页品牌集合
	 */
	public List<Brand> bandList;

	/**
	 * 首页商圈集合
	 */
	public List<BusinessCircle> circleList;

	/**
	 * 获取商家信息
	 */
	public BusinessMan businessMan;

	public List<Category> categoryList;

	/**
	 * 热门城市
	 */
	public List<City> hotcities;

	/**
	 * 所有城市
	 */
	public List<City> allCities;

	/**
	 * 商品集合
	 */
	public List<BusinessMan> shopStoreList;

	/**
	 *
	 * 1、用于 首页推荐接口 返回的广告数据
	 * 2、消息里面的Like
	 */
	public List<RecommendAd> adverList;

	public List<RecommendAd> promotionList;

	/**
	 * 收货地址列表
	 */
	public ReceiveAddress shopAddress;

	/**
	 * 收货地址列表
	 */
	public List<ReceiveAddress> shopAddressList;

	/**
	 * 我的发布所有服务id
	 */
	public List<Product> myPdlist;

	/**
	 * 我的商家里面的服务
	 */
	public List<Product> sameBusPDList;

	/**
	 * 我的发布服务数
	 */
	public int MyProductCount;

	/**
	 * These price sums are plain doubles and carry binary floating-point rounding; for example,
	 * 0.1 + 0.2 gives 0.30000000000000004.
	 */
	public double sumPayPrice;

	public double sumSumPrice;

	public double sumFreePrice;

	public List<Order> orderList;

	/**
	 * 已经下过的订单
	 */
	public List<Order> outAmount;

	/**
	 * 我的发布页面点击服务之后,根据它的id查询的所有数据
	 */
	public Product product;

	public List<ProductBusiness> productBussinessList;

	/**
	 * 商家确认订单页
	 */
	public List<ShoppingCardItem> shopCartList;

	/**
	 * Element type comes from BaseData<T>; for BaseData<Coupon>, this field is a List<Coupon>.
	 */
	public List<T> list;

	/**
	 * 详情页-点击商家里面
	 */
	public List<TypepdList> typePdlist;

	// 和评论里Comment拥有的数据是一样
	public List<Comment> commentByProductId;

	public List<MyCollectionBean> productStoreList;

	/**
	 * 红包集合
	 */
	public List<Coupon> couponList;

	/**
	 * feedlist and rows both hold MyNoteBean lists, and content holds a single MyNoteBean.
	 */
	public List<MyNoteBean> feedlist;

	public List<MyNoteBean> rows;

	public MyNoteBean content;

	public int total;

	public List<CouponBean> couponOfBussManList;
	
}
