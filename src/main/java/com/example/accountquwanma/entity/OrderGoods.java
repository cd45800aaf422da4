/*
 * Wraps a map of string keys to OrderDetail lines; the map stays null until setMap runs.
 */
package com.example.accountquwanma.entity;

import java.io.Serializable;
import java.util.Map;

public class OrderGoods implements Serializable{
     private Map<String,OrderDetail> map;

	public Map<String, OrderDetail> getMap() {
		return map;
	}

	public void setMap(Map<String, OrderDetail> map) {
		this.map = map;
	}
     
}
