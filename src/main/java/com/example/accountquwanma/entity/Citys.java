/*
 * Pairs a city's display name with its code, both set by the constructor.
 */
package com.example.accountquwanma.entity;

public class Citys {
	public String names;
	public String code;
	public Citys(String names, String code) {
		super();
		this.names = names;
		this.code = code;
	}
	
	
}
