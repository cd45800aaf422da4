/*
 * Supplies the server addresses the app calls, as fixed endpoint strings and as per-user endpoint
 * strings built on demand. Each builder method appends a route to SERVER_URL, then the logged-in
 * user's uid from GloData, the device udid and an empty token key. The result therefore depends on
 * the login state at the moment of the call. A static token value is held separately through its
 * setter and getter.
 */
package com.example.accountquwanma.defind;

import com.example.accountquwanma.entity.GloData;

public class URLDefind {
	/**
	 * Holds the value stored by setToken; being static it is shared across the app, and it starts
	 * null until set. None of the builder methods below read it.
	 */
	private static String token ;
	/** 服务器 */
	public static final String SERVER_URL = "https://tripshop.example/index.php?";
	/** 图片SERVER_URL图片地址 */
	public static final String IMG_URL = "http://tripshop.example/";
	/** 网页地址 */
	public static final String WEB_URL="http://tripshop.example/";
	/**热门搜索*/
	public static final String HOT_SEARCH = "http://tripshop.example/index.php?r=api/basis/getConfig&return=json";
	/**查询码*/
	public static final String GETMAPDETAIL = "http://tripshop.example/index.php?r=api/public/getMapDetail&return=json";
	/**关键字搜索*/
	public static final String KEYWORD = "http://tripshop.example/index.php?r=api/public/getMapUrlsWithScenery&return=json";
	/** 登录 */
	public static final String LOGIN = "https://tripshop.example/index.php?r=api/public/login&return=json";
	/** 首页数据请求 */
	public static final String GOODSLIST = "http://tripshop.example/index.php?r=index/index/goodsList&return=json";
	/**全国开放城市*/
	public static final String HOST_CITY = "http://tripshop.example/index.php?r=api/basis/hotCity&return=json";
	/**注册*/
	public static final String REGISTER ="https://tripshop.example/index.php?r=api/public/register&return=json";
	/**重置密码*/
	public static final String RESETPASSWORD = "https://tripshop.example/index.php?r=api/public/resetPassword&return=json";
	/**发送验证码*/
	public static final String VERCORDE = "http://tripshop.example/index.php?r=api/public/sendCode&return=json";
	/** 对应的商家其他订单接口*/
	public static final String OTHER_ORDER = "http://tripshop.example/index.php?r=index/store/index&return=json";
	/** 订单详情接口*/
	public static final String ORDER_INFO = "http://tripshop.example/index.php?r=index/goods/detail&return=json";
	/**首页图片*/
	public static final String HOMEPAGER_IMG = "http://tripshop.example/index.php?r=api/basis/getConfig&return=json";
	/** 购物车接口 */
	public static String SHOP_CAR() {
		return SERVER_URL
			+ "r=user/cart/index&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 订单接口 */
	public static String ORDER() {
		// SERVER_URL already ends in ?, so each route here starts directly with r= and adds its
		// other parameters with &.
		return SERVER_URL
			+ "r=user/order/lists&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	
	/** 取消订单接口 */
	public static String CANCEL_ORDER() {
		// Requires GloData to hold login info with a user, because the uid is read through that
		// chain on every call.
		return SERVER_URL
			+ "r=user/order/cancelOrder&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	
	/** 删除订单接口 */
	public static String DELETE_OREDER() {
		return SERVER_URL
			+ "r=user/order/delOrder&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 订单详情接口 */
	public static String ORDER_DETAIL() {
		// The returned query ends with token= carrying no value.
		return SERVER_URL
			+ "r=user/order/detail&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 密码修改 */
	public static String CHANGE_PASSWORD() {
		return SERVER_URL
			+ "r=api/user/changPassword&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 关于我们*/
	public static String ABOUT_US() {
		// Uses the same getConfig route as the HOT_SEARCH constant, but on the https base and with
		// the user parameters added.
		return SERVER_URL
			+ "r=api/basis/getConfig&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 意见反馈*/
	public static String FEEDBACK() {
		return SERVER_URL
			+ "r=api/basis/backSave&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 昵称*/
	public static String NIKENAME() {
		return SERVER_URL
			+ "r=api/user/saveUser&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 
	 *景区列表 
	 * **/
	public static String SPORT_AREA() {
		// The udid comes from GloData at call time like the uid, so a change to either is picked
		// up on the next call.
		return SERVER_URL
			+ "r=api/basis/SpotArea&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	/** 
	 *评论接口 
	 * **/
	public static String COMMENTSAVE() {
		return SERVER_URL
			+ "r=user/order/commentSave&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	
	/** 
	 *收藏接口 
	 * **/
	public static String COLLECTION() {
		// Same pattern as the other builders; only the route segment differs, so a new endpoint is
		// added by copying this shape with a new r= value.
		return SERVER_URL
			+ "r=api/user/addCollection&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid() + "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 
	 *取消收藏接口 
	 * **/
	public static String DELETE_COLLECTION() {
		return SERVER_URL
			+ "r=api/user/delCollection&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid()+ "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 
	 *我的收藏接口 
	 * **/
	public static String MY_COLLECTION() {
		return SERVER_URL
			+ "r=user/collection/collection&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid()+ "&udid="+GloData.getUdid()+"&token=";
	}
	/** 
	 *加入购物车 
	 * **/
	public static String ADD_CAR() {
		return SERVER_URL
			+ "r=api/cart/add&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid()+ "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 
	 *立即支付 
	 * **/
	public static String PAY() {
		return SERVER_URL
			+ "r=user/order/payOrder&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid()+ "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 
	 *购物车中编辑  
	 * **/
	public static String EDIT_CAR() {
		return SERVER_URL
			+ "r=api/cart/editCar&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid()+ "&udid="+GloData.getUdid()+"&token=";
	}

	/** 
	 *提交订单
	 * **/
	public static String SUBMIT_ORDER() {
		return SERVER_URL
			+ "r=api/cart/checkOrder&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid()+ "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 
	 *购物车删除
	 * **/
	public static String DELETE_CAR() {
		return SERVER_URL
			+ "r=api/cart/del&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid()+ "&udid="+GloData.getUdid()+"&token=";
	}
	
	/** 
	 *结算
	 * **/
	public static String GOPAY() {
		// Builds a new string on every call; results are not cached, so repeated calls repeat the
		// GloData lookups.
		return SERVER_URL
			+ "r=user/cart/confirm&return=json&uid="
			+ GloData.getLoginInfo().getUser().getUid()+ "&udid="+GloData.getUdid()+"&token=";
	}
	
	/**
	 * Replaces the shared token for every later getToken call; passing null returns it to its
	 * initial unset state.
	 */
	public static void setToken(String token) {
		URLDefind.token = token;
	}
	
	/**
	 * Returns null until setToken has been called.
	 */
	public static String getToken() {
		return token;
	}
}
