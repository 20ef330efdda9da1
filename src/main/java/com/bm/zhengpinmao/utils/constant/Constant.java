/*
 * Holds app-wide keys and codes: string keys for error messages, broadcast action names, storage
 * folder paths, extra keys for product lists, and small integer codes for city selection, address,
 * payment and search modes.
 */
package com.bm.zhengpinmao.utils.constant;

public class Constant {
    public static final String IS_LOGIN = "is_login";
    public static final String IS_FIRST = "IS_FIRST";
    public static final String IS_FIRST_KEY = "IS_FIRST_KEY";
    /**
     * 网络请求中的错误码对应的错误信息
     */
    public static final String SERVER_ERROR = "server_error";
    /**
     * Values are keys for looking messages up, not the messages themselves. DATA_REQUEST_ERROR's
     * value starts with app_ rather than matching its name, so search by value when tracing it.
     */
    public static final String DATA_ACCESS_ERROR = "data_access_error";
    public static final String URL_ERROR = "url_error";
    public static final String PARAM_ERROR = "param_error";
    public static final String DATA_REQUEST_ERROR = "app_request_error";
    public static final String NAME_PASSWORD_ERROR = "name_password_error";
    public static final String UNKNOW_ERROR = "unknow_error";

    /**
     * 广播的ACTION
     */
    public static final String SHOPPING_CARD_RECEIVER = "com.bm.zhengpinmao.SHOPPING_CARD_RECEIVER";
    /**
     * A sender and a receiver must use the same constant for a broadcast to reach that receiver.
     */
    public static final String ADDRESS_RECEIVER = "com.bm.zhengpinmao.ADDRESS_RECEIVER";

    /**
     * 用户缓存文件夹
     */
    public static final String USER_CACHE_PATH = "/ZhengPinMao/userCache/";
    /**volley缓存文件夹*/
    public static final String VOLLEY_CACHE_PATH = "/ZhengPinMao/Cache/";
    /** json缓存文件夹*/
    public static final String JSON_DATA_CACHE_PATH = "/ZhengPinMao/jsonCache/";
    /** 错误信息保存文件夹 */
    public static final String CRASH_ERROR_FILE_PATH = "/ZhengPinMao/crash/";
    /** 用户个人信息保存路径*/
    public static final String USER_INFO = "user_info";
    /**apk下载文件夹*/
    public static final String DOWNLOAD_FILE_PATH = "/ZhengPinMao/download/";
    /**upload文件夹*/
    public static final String UPLOAD_PICTURE_PATH = "/ZhengPinMao/upload/";

    /**商品款式的list的传值**/
    public static final String PRODUCTLIST_KEY="PRODUCTLIST_KEY";
    public static final String PRODUCT_TITLE="PRODUCT_TITLE";

    //选择城市常量
    public static final int SELECT_CITY=53;


    //收货地址常量
    public static final int TYPE_ADD_ADDRESS = 0x01;
    /**
     * The 0x01 and 0x02 codes recur in the address, nickname and payment groups, so a code is
     * unique only within its group; a handler must know which group a value came from.
     */
    public static final int TYPE_CHOOSE_ADDRESS = 0x02;

    //修改个人信息常量
    public static final int PERSONAL_NICKNAME = 0x01;
    //支付方式常量
    public static final int PAY_ZHIFUBAO = 0x01;
    public static final int PAY_YINLIAN = 0x02;

    //支付结果
    public static final int PAY_RESULT_OK = 1;
    public static final int PAY_RESULT_ERR = 2;
    public static final int PAY_RESULT_OK_HUODAO = 3;

    //搜索类
    public static final int SEARCH_TYPE_PRODUCT = 0;
    /**
     * Search types run from 0 to 4 without gaps, so code that relies on their order or count must
     * change along with them.
     */
    public static final int SEARCH_TYPE_SHOP = 1;
    public static final int SEARCH_TYPE_BRAND = 2;
    public static final int SEARCH_TYPE_CIRCLE = 3;
    public static final int SEARCH_TYPE_CATEGORY = 4;

}
