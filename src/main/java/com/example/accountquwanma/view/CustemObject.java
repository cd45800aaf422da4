package com.example.accountquwanma.view;

/**
 * One entry of the home filter popup: a goods kind (isShow) or a sort.
 */
public class CustemObject {

	public String data;
	public String name;
	public String code;
	public boolean isShow;

	public CustemObject(String data, String name, String code, boolean isShow,
			boolean isSort) {
		this.data = data;
		this.name = name;
		this.code = code;
		this.isShow = isShow;
	}
}
