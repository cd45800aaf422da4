/*
 * Describes a goods type by id, display name and item count, each kept as a string.
 */
package com.example.accountquwanma.entity;

public class GoodType {
	public String typeId;
	
	public String names;
	
	public String goodsNums;
}
