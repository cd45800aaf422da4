/*
 * Serializable pair of an item name and its count, the count kept as a string.
 */
package com.example.accountquwanma.entity;

import java.io.Serializable;

public class GoodsList implements Serializable {
	
	/**条目名字*/
	public String goodsName;
	/**条目数量*/
	public String num;
}
