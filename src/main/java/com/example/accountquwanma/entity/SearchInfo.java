/*
 * Holds one hot-search entry's code, address, image, introduction and name; toString prints them
 * in that order.
 */
package com.example.accountquwanma.entity;

public class SearchInfo {
	
     public String code;
	
	/**地址*/
    public String address;
	
	/**图片*/
    public String thumb;
	
	/**简介*/
    public String introduction;
	
	/**名字*/
    public String name;

	@Override
	public String toString() {
		return "SearchInfo [code=" + code + ", address=" + address + ", thumb="
				+ thumb + ", introduction=" + introduction + ", name=" + name
				+ "]";
	}
  
	
}
