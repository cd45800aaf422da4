/*
 * Groups cart entries under a name and store id, with UI flags for checked and edit state.
 */
package com.example.accountquwanma.entity;

import java.util.ArrayList;
import java.util.List;

public class CarName {
	public String name;
	public String storeId;
	/**
	 * Starts as an empty list, so getList never returns null unless setList is given null.
	 */
	private List<CarInfo> list=new ArrayList<>();
	private boolean isChecked;
	private boolean isEdit=false;
	public boolean isEdit() {
		return isEdit;
	}
	public void setEdit(boolean isEdit) {
		this.isEdit = isEdit;
	}
	public CarName(String name, String storeId) {
		super();
		this.name = name;
		this.storeId = storeId;
	}
	public List<CarInfo> getList() {
		return list;
	}
	public void setList(List<CarInfo> list) {
		this.list = list;
	}
	public boolean isChecked() {
		return isChecked;
	}
	public void setChecked(boolean isChecked) {
		this.isChecked = isChecked;
	}
	
}
