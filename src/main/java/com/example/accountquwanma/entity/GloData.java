/*
 * Keeps app-wide session data in static fields: the login record, device id, city codes, banners,
 * hot searches, delivery address and cart list. Each value is null until its setter runs. Every
 * getter hands back the stored reference itself, so any list a caller edits is the shared one.
 */
package com.example.accountquwanma.entity;

import java.util.ArrayList;
import java.util.List;

public class GloData {

	/**登陆记录**/
	private static LoginInfo loginInfo;
	
	/**UDID**/
	private static String udid;
	
	/**城市代码*/
	private static String currentCode;
	
	/**定位城市*/
	private static String locationStr;
	
	/**轮播图*/
	private static ArrayList<String> bannars;
	
	/**热门搜索*/
	private static List<SearchInfo> searchInfos;
	
	/**收货地址*/
	private static String selectAdr;
	
	/**
	 * Held apart from currentCode; nothing in this class links the two, so each must be set on its
	 * own.
	 */
	private static String dingweiCode;
	public static String getDingweiCode() {
		return dingweiCode;
	}
	public static void setDingweiCode(String dingweiCode) {
		GloData.dingweiCode = dingweiCode;
	}
	public static String getSelectAdr() {
		return selectAdr;
	}
	public static void setSelectAdr(String selectAdr) {
		GloData.selectAdr = selectAdr;
	}
	/**
	 * Returns the live list, so adding or removing cart groups through it changes what every other
	 * caller sees.
	 */
	public static List<CarName> getCarList() {
		return carList;
	}
	public static void setCarList(List<CarName> carList) {
		GloData.carList = carList;
	}
	/**购物车列表*/
	private static List<CarName> carList;
	
	public static List<SearchInfo> getSearchInfos() {
		return searchInfos;
	}
	public static void setSearchInfos(List<SearchInfo> searchInfos) {
		GloData.searchInfos = searchInfos;
	}
	public static ArrayList<String> getBannars() {
		return bannars;
	}
	public static void setBannars(ArrayList<String> bannars) {
		GloData.bannars = bannars;
	}
	public static String getUdid() {
		return udid;
	}
	public static void setUdid(String udid) {
		GloData.udid = udid;
	}
    public static String getCurrentCode() {
	    return currentCode;
    }
    public static void setCurrentCode(String currentCode) {
	    GloData.currentCode = currentCode;
    }
	public static String getLocationStr() {
		return locationStr;
	}
	public static void setLocationStr(String locationStr) {
		GloData.locationStr = locationStr;
	}
	public static LoginInfo getLoginInfo() {
		return loginInfo;
	}
	public static void setLoginInfo(LoginInfo loginInfo) {
		GloData.loginInfo = loginInfo;
	}
	
}
