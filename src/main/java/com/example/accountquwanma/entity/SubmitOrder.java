package com.example.accountquwanma.entity;

public class SubmitOrder {
	
	/**ID*/
	public String orderId;
	
	/**标题*/
	public String title;
	
	/**正文*/
	public String body;
	
	/**路径*/
	public String images;
	
	/**数量*/
	public String num;
	
}
