/*
 * Builds the address of every server endpoint the app calls by appending a fixed path to ROOT_URL.
 * ROOT_URL comes from a JVM system property with a built-in fallback, and every other constant is
 * computed from it once, when the class is initialised. Because ROOT_URL is not a compile-time
 * constant, none of these strings are inlined into other classes; callers read them from Urls at
 * run time. Nearly all paths sit under /app/ and end in .htm, and only UPLOAD sits one level
 * deeper, under /app/buy/.
 */
package com.bm.zhengpinmao.utils.constant;

/**
 * Some names share one path: PayOrder_URL and SUBMIT_ORDER both end in submitOrder.htm, and
 * GET_ADDCANCELMYSTORE_URL and FAVOURIT both end in addcancleMyStore.htm. They are separate
 * constants, so a path change made to one must be repeated on its twin. Names and paths do not
 * always line up either, for example THIRD_LOGIN points at checkThirdLogin.htm while THIRD_REG
 * points at thirdLogin.htm, so searching by path is more reliable than searching by name.
 */
public class Urls {

	 /**
	  * The property is read once, at class initialisation, so it must be set before anything
	  * touches Urls; setting it later changes nothing. Each path begins with a slash, so the root
	  * should not end with one. A root R gives R/app/login.htm for GET_LOGIN_URL, while R/ would
	  * give a doubled slash. If the property is absent, the built-in default is used.
	  */
	 public static final String ROOT_URL =
	 System.getProperty("zhengpinmao.root_url", "http://203.0.113.10/zhengpinmao");

	/**
	 * 首页产品列表展示
	 */
	public static final String ALL_PRODUCTS_URL = ROOT_URL
			+ "/app/findbusTypePdList.htm";

	/**
	 * 修改短信内容
	 */
	public static final String  ALERT_NOTE_URL = ROOT_URL
			+ "/app/updateFeedBack.htm";
	/**
	 * 产品详情接口
	 */
	public static final String PRODUCT_DETAIL = ROOT_URL
			+ "/app/findProductDetail.htm";
	/**
	 * 产品评论接口
	 */
	public static final String PRODUCT_COMMENT = ROOT_URL
			+ "/app/getCommentFeedBacksByProductId.htm";

    /**
     * 首页广告图片接口
     */
    public static final String GET_ADVERTISEMENTS_URL = ROOT_URL
            + "/app/getAllAdvertisements.htm";
	/**
	 * 校验验证码接口
	 */
	public static final String GET_CHECKCODE_URL = ROOT_URL
			+ "/app/checkVCode.htm";
	/**
	 * 收藏列表
	 */
	public static final String GET_MYCOLLECTION_URL = ROOT_URL
			+ "/app/getStoreList.htm";
	/**
	 * 修改地址接口
	 */
	public static final String ALTER_ADDRESS = ROOT_URL
			+ "/app/alterAdress.htm";
	/**
	 * 删除地址接口
	 */
	public static final String DEL_ADDRESS = ROOT_URL
			+ "/app/deleteAddress.htm";
	/**
	 * 分享短信接口
	 */
	public static final String SEND_NOTE_URL = ROOT_URL
			+ "/app/buy.htm";
	/**快速退款*/
	public static final String REFRESH=ROOT_URL+"/app/getOutAmount.htm";
	/**
	 * 快速交易面板接口
	 */
	public static final String ASK_BUY_URL=ROOT_URL+"/app/buyList.htm";
	/**
	 * 版本检测接口
	 */
	public static final String CHECKVERSION_URL=ROOT_URL+"/app/checkVersion.htm";
	/**
	 * 获取验证码
	 */
	public static final String GET_VERIFYCODE_URL = ROOT_URL
			+ "/app/obtainVCode.htm";
	/**
	 * 获取注册接口主方法
	 */
	public static final String GET_REGISTER_URL = ROOT_URL
			+ "/app/register.htm";
	/**
	 * 完善信息注册
	 */
	public static final String GET_REGISTERMember_URL = ROOT_URL
			+ "/app/regMember.htm";
	/**
	 * 登陆接口
	 */
	public static final String GET_LOGIN_URL = ROOT_URL + "/app/login.htm";

	/**
	 * 密码修改接口
	 */
	public static final String GET_UPDATEPWD_URL = ROOT_URL
			+ "/app/updatePassword.htm";
	/**
	 * 密码找回接口
	 */
	public static final String GET_FINDPWD_URL = ROOT_URL
			+ "/app/findPassword.htm";
	/**
	 * 个人信息修改接口
	 */
	public static final String GET_UPDATEMEMBER_URL = ROOT_URL
			+ "/app/updateMember.htm";
	/**
	 * 上传图片接口
	 */
	public static final String GET_UPLOADICON_URL = ROOT_URL
			+ "/app/updateIcon.htm";
	/**
	 * 个人中心领取优惠券
	 */
	public static final String GET_ADDMEMBERCOUPON_URL = ROOT_URL
			+ "/app/addMemberCoupon.htm";
	/**
	 * 获取会员优惠券
	 */
	public static final String GET_MYCOUPON_URL = ROOT_URL
			+ "/app/getMineCouponList.htm";

	/**
	 * 用户发表评论地址
	 */
	public static final String ProductEvaluation_URL=ROOT_URL
			+"/app/addCommentFeedBack.htm";
	/**
	 * 可使用的优惠券
	 */
	public static final String GET_CANUSECOUPON_URL = ROOT_URL
			+ "/app/getCanUseCoupon.htm";
	/**
	 * 获取广告列表
	 */
	public static final String GET_RECOMMANDAD_URL = ROOT_URL
			+ "/app/findAdList.htm";

	/**
	 * 提交订单接口
	 */
	public static final String PayOrder_URL = ROOT_URL
			+ "/app/submitOrder.htm";

	/**
	 * 获取同一产品的供货商列表
	 */
	public static final String GET_PRODUCTSHOPSLIST_URL = ROOT_URL
			+ "/app/findSameProBuslist.htm";

	/**
	 * 获取店家详情列表
	 */
	public static final String GET_SHOPSDETAILLIST_URL = ROOT_URL
			+ "/app/findBusDetail.htm";

	/**
	 * 产品添加收藏
	 */
	public static final String GET_ADDSTORE_URL = ROOT_URL
			+ "/app/addStore.htm";
	/**
	 * 取消收藏
	 */
	public static final String GET_CANCELSTORE_URL = ROOT_URL
			+ "/app/cancelStore.htm";

	/**
	 * 店铺收藏或取消收藏
	 */
	public static final String GET_ADDCANCELMYSTORE_URL = ROOT_URL
			+ "/app/addcancleMyStore.htm";
	/**
	 * 收藏或取消收藏
	 */
	public static final String FAVOURIT = ROOT_URL
			+ "/app/addcancleMyStore.htm";
    /**
	 * 用户购物车请求参数展示
	 */
    public static final String GET_SHOPPING_CART = ROOT_URL
            + "/app/findShoppingCart.htm";
    /**
	 * 意见反馈
	 */
    public static final String ADVISE = ROOT_URL
            + "/app/addSuggestFeedBack.htm";
	/**
	 * 购物车添加请求保存参数
	 */
    public static final String ADD_SHOPPING_CART = ROOT_URL
            + "/app/addShoppingCart.htm";

    /**
	 * 购物车更新参数
	 */
    public static final String UPDATE_SHOPPING_CART = ROOT_URL
            + "/app/updateShoppingcart.htm";

    /**
	 * 购物车删除参数
	 */
    public static final String DELETE_SHOPPING_CART = ROOT_URL
            + "/app/deleteShoppingcart.htm";

    /**
     * 获取城市列表
     * */
    public static final String CITY = ROOT_URL
            + "/app/findCities.htm";
	/**
	 * 获取热门城市列表
	 */
	public static final String HOTCITY = ROOT_URL
			+ "/app/hotCityList.htm";

	/**
	 * 获取订单分类
	 */
	public static final String CATEGORYS = ROOT_URL
			+ "/app/findFirstMes.htm";
	/**
	 * 搜索接口
	 */
	public static final String SEARCH_RESULT = ROOT_URL
			+ "/app/findProductList.htm";
	/**
	 * 查询用户默认地址
	 */
	public static final String DEFALT_ADDRESS = ROOT_URL
			+ "/app/getDefaultAddress.htm";

    /**
     * 添加地址接口
     */
    public static final String ADD_ADDRESS = ROOT_URL
            + "/app/addAddress.htm";

    /**
     * 查询用户地址
     */
    public static final String GET_ADDRESS = ROOT_URL
            + "/app/getAddress.htm";

	/**
	 * 提交订单
	 */
	public static final String SUBMIT_ORDER =  ROOT_URL
			+ "/app/submitOrder.htm";
	/**
	 * 付款
	 */
	public static final String PAY = ROOT_URL
			+ "/app/payOrder.htm";
	/**
	 * 货到付款 
	 */
	public static final String HUODAO =  ROOT_URL
			+ "/app/deliveryConfirmation.htm";
	/**
	 * 确认订单
	 */
	public static final String COMFIRM =  ROOT_URL
			+ "/app/cashOnDelivery.htm";
    /**
     * 第三方登陆
     */
    public static final String THIRD_LOGIN =  ROOT_URL
            + "/app/checkThirdLogin.htm";
    /**第三方注册*/
    public static final String THIRD_REG=ROOT_URL+"/app/thirdLogin.htm";


	
	/**
	 * 我的订单
	 */
	public static final String MyOrder_URL=ROOT_URL+"/app/getMineOrderList.htm";
	/**
	 * 删除订单
	 */
	public static final String DeleteOrder_URL=ROOT_URL+"/app/deleteOrder.htm";
	/**
	 * 取消订单
	 */
	public static final String CanalOrder_URL=ROOT_URL+"/app/cancelOrder.htm";

	/**
     * 我的便签
     */
    public static final String MY_NOTE_URL = ROOT_URL
            + "/app/feedBackList.htm";

    /**
     * 查看单条便签
     */
    public static final String MyOneNote_URL = ROOT_URL
            + "/app/feedBackById.htm";
    /**
     * 删除单条便签
     */
    public static final String DELETE_NOTE_URL = ROOT_URL
            + "/app/deleteFeedBack.htm";
    /**
     * 投诉建议
     */
    public static final String COMPLAINT_URL = ROOT_URL
            + "/app/complaint.htm";
	/**
	 * 发起询价
	 */
	public static final String UPLOAD=ROOT_URL+"/app/buy/uploadImg.htm";
	/**
	 * 发表询价
	 */
	public static final String NOTE_DETAIL_URL = ROOT_URL
			+ "/app/getBuy.htm";
	/**每周特价*/
	public static final String PROMOTION=ROOT_URL+"/app/promotionList.htm";
}
