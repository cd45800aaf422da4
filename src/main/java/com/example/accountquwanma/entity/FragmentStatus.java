/*
 * Holds a name, content text and city as plain strings, all three set by the constructor.
 */
package com.example.accountquwanma.entity;

public class FragmentStatus {
	
	public String name;
	public String content;
	/**市*/
	public String city;
	public FragmentStatus(String name, String content,String city) {
		super();
		this.name = name;
		this.content = content;
		this.city=city;
	}
	

}
