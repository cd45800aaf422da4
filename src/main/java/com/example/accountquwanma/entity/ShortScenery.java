/*
 * Holds a scenic spot's code, name, introduction, image, distance and address as plain strings.
 */
package com.example.accountquwanma.entity;

public class ShortScenery {
	
	public String code;
	
	/**景点名字*/
	public String name;
	
	/**简介*/
	public String introduction;
	
	/**图片*/
	public String thumb;
	
	/**距离*/
	public String distance;
	
	/**地址*/
	public String address;
	
	
}
