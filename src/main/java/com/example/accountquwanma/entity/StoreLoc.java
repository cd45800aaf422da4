package com.example.accountquwanma.entity;

/***
 * 门店
 */
public class StoreLoc {

	/**纬度*/
	public String lat;

	/**经度*/
	public String lng;
}
