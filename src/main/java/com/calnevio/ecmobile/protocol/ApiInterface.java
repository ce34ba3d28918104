/*
 * Collects the request paths of the mobile API as string constants, plus HOME, the base address,
 * whose query ends in url= so a path can follow it directly. Most paths start with a slash and are
 * grouped by their first segment (home, order, user, address, card, cart, selfpay, merchant and
 * others). The class holds no state and has no methods.
 */
package com.calnevio.ecmobile.protocol;

public class ApiInterface {
	/**
	 * Everything below is a relative path; joined to HOME, ORDER_LIST would put /order/list after
	 * url= in the query.
	 */
	public static final String HOME = "https://api.shop.example/mobileapi/?url=";
	public static final String TOKEN_AES = "/token_aes";

	/**
	 * Home screen paths; NOTICES, further down, also lives under /home.
	 */
	public static final String HOME_DATA = "/home/data";
	public static final String HOME_TYPENEWS = "/home/typenews";
	public static final String HOME_CATEGORY = "/home/category";
	public static final String ARTICLE = "/article";// 文章信息

	/**
	 * Order paths; the constant ORDER_CANCLE points at the segment cancel, so searching by
	 * constant name and by path text gives different hits.
	 */
	public static final String ORDER_LIST = "/order/list";// 订单列表
	public static final String ORDER_CANCLE = "/order/cancel";// 取消订单
	public static final String ORDER_PAY = "/order/pay";// 订单支付
	public static final String ORDER_EXPRESS = "/order/express";// 物流信息
	public static final String ORDER_AFFIRMRECEIVED = "/order/affirmReceived";// 确认收货
	/**
	 * User account paths; more user paths, for passwords, verification codes and favourites,
	 * follow near the end of the class.
	 */
	public static final String USER_SIGNIN = "/user/signin";// 登录
	public static final String USER_SIGNUP = "/user/signup";// 注册
	public static final String USER_SIGNUPFIELDS = "/user/signupFields";// 注册页面
	public static final String USER_INFO = "/user/info";

	public static final String ADDRESS_LIST = "/address/list";// 地址列表
	public static final String ADDRESS_UPDATE = "/address/update";// 修改地址
	public static final String ADDRESS_INFO = "/address/info";// 根据ID得地址ID
	public static final String ADDRESS_SETDEFAULT = "/address/setDefault";// 设置默认地址
	public static final String ADDRESS_DELETE = "/address/delete";// 删除地址
	public static final String ADDRESS_ADD = "/address/add";

	/**
	 * Card paths, all under /card; CARD_UPDATE_PSW points at update_pwd, spelled differently from
	 * its constant.
	 */
	public static final String CARD_LIST = "/card/list";
	public static final String CARD_UPDATE_PSW = "/card/update_pwd";
	public static final String CARD_ADD = "/card/add";
	public static final String CARD_DELETE = "/card/delete";
	public static final String CARD_QUERY = "/card/query";
	public static final String CARD_TRANSFER_QUERY = "/card/transfer_query";
	public static final String CARD_SYSTEM_QUERY = "/card/system_query";
	public static final String CARD_TRANSFER = "/card/transfer";

	/**
	 * Catalog and search paths are single segments, apart from GOODS_DESC, which adds /desc to
	 * GOODS.
	 */
	public static final String CATEGORY = "/category";
	public static final String GOODS = "/goods";
	public static final String GOODS_DESC = "/goods/desc";
	public static final String BRAND = "/brand";
	public static final String SEARCH = "/search";
	public static final String GOUKA = "/gouka";
	public static final String GOUKA_LIST = "/gouka_list";

	/**
	 * GROUP_VIEWDESC extends GROUP_VIEW with /desc, the same way GOODS_DESC extends GOODS.
	 */
	public static final String GROUP = "/group";
	public static final String GROUP_VIEW = "/group_view";
	public static final String GROUP_VIEWDESC = "/group_view/desc";
	public static final String VALIDATE_BONUS = "/validate/bonus";
	public static final String VALIDATE_INTEGRAL = "/validate/integral";
	public static final String SEARCHKEYWORDS = "/searchKeywords";
	public static final String CHECK_APP = "/check_app";
	public static final String TONGDA_PAY = "/tongda_pay";
	public static final String FLOW_CHECKORDER = "/flow/checkOrder";
	public static final String FLOW_DONE = "/flow/done";
	public static final String CONFIG = "/config";

	public static final String CART_LIST = "/cart/list";
	// 添加购物车
	public static final String CART_CREATE = "/cart/create";
	public static final String CART_DELETE = "/cart/delete";
	public static final String CART_UPDATE = "/cart/update";
	public static final String REGION = "/region";
	
	public static final String GROUP_BUY = "group_buy";
	public static final String SHOPHELP = "/shopHelp";//帮助文章信息
	public static final String COMMENTS = "/comments";//评论
	public static final String USER_EDIT_PWD="/user/edit_pwd";//修改登录密码
	public static final String USER_GET_EDIT_PWD="/user/get_edit_pwd";//修改登录密码之获取验证码
	public static final String MERCHANT_CATEGORY = "/merchant/category";//获取商家分类列表
	/**
	 * The path segment is metro, so this constant's name and its path text differ.
	 */
	public static final String MERCHANT_SUBWAY = "/merchant/metro";//获取地铁信息
	public static final String PRICE_RANGE = "/price_range";//商品价格区间
	public static final String USER_MOBILE_SEND="/user/mobile_send";//普通注册获取验证码	
	public static final String USER_COLLECT_LIST="/user/collect/list";//我的收藏列表
	public static final String USER_COLLECT_CREATE="/user/collect/create";//我的收藏创建
	public static final String USER_COLLECT_DELETE="/user/collect/delete";//我的收藏删除
	
	/**
	 * Merchant favourites mirror the /user/collect group under /user/collect_merchant with the
	 * same list, create and delete actions; USER_COLLECT_MERCHANT_CREAT still points at create.
	 */
	public static final String USER_COLLECT_MERCHANT_LIST="/user/collect_merchant/list";//商家我的收藏列表
	public static final String USER_COLLECT_MERCHANT_CREAT="/user/collect_merchant/create";//商家我的收藏创建
	public static final String USER_COLLECT_MERCHANT_DELETE="/user/collect_merchant/delete";//商家我的收藏删除
	/**
	 * These two constants point at get_pwd_send and get_pwd_yz, so PSW in their names corresponds
	 * to pwd in the paths.
	 */
	public static final String USER_GET_PSW_SEND="/user/get_pwd_send";//获取忘记密码验证码
	public static final String USER_GET_PSW_YZ="/user/get_pwd_yz";//忘记密码验证码验证
	
	/**
	 * Self service paths all share /selfpay; SELFPAY_MERCHANT points at the segment merch.
	 */
	public static final String SELFPAY_TYPE = "/selfpay/type";//自服务支付类型
	public static final String SELFPAY_CITY = "/selfpay/city";//自服务城市
	public static final String SELFPAY_MERCHANT = "/selfpay/merch";//自服务商家
	
	/**
	 * The before and after groups each pair a query path with a pay path.
	 */
	public static final String SELFPAY_BEFORE_QUERY = "/selfpay/before_query";
	public static final String SELFPAY_BEFORE_PAY = "/selfpay/before_pay";
	
	public static final String SELFPAY_AFTER_QUERY = "/selfpay/after_query";
	public static final String SELFPAY_AFTER_PAY = "/selfpay/after_pay";
	
	/**
	 * Code paths for list, set default, query default and delete sit under /selfpay, not under a
	 * prefix of their own.
	 */
	public static final String SELFPAYCODE_LIST = "/selfpay/code_list";
	
	public static final String SELFPAYCODE_DEFAULT = "/selfpay/code_default";
	public static final String SELFPAYQUERY_DEFAULTCODE = "/selfpay/query_default_code";
	
	public static final String SELFPAYCODE_DELETE = "/selfpay/code_delete";
	
	/**
	 * Nearby merchant paths live under /merchant, like MERCHANT_CITY and MERCHANT_CITY_NAME at the
	 * end.
	 */
	public static final String MERCHANT_SEARCH = "/merchant/search";//搜索附近商家
	
	public static final String MERCHANT_MERCHANT = "/merchant/merchant";//获取附近商家
	
	public static final String NOTICES = "/home/notices";//公告

	/**
	 * Self service orders use /selfpay, apart from ORDER_LIST under /order.
	 */
	public static final String SELFPAY_ORDERLIST = "/selfpay/order_list";//订单列表
	
	public static final String SELFPAY_CHECK_ORDER = "/selfpay/check_order";//订单详情
	
	public static final String MERCHANT_CITY="/merchant/city";
	
	public static final String MERCHANT_CITY_NAME="/merchant/city_name";
}
