package com.example.accountquwanma.entity;

import java.io.Serializable;

/**
 * The store of an order (OrderList.Store), parsed by Gson: title, contacts, address, telephone.
 */
public class Store implements Serializable {
	private static final long serialVersionUID = 1L;

	private String title;
	private String contacts;
	private String address;
	private String telephone;

	public String getTitle() {
		return title;
	}

	public String getContacts() {
		return contacts;
	}

	public String getAddress() {
		return address;
	}

	public String getTelephone() {
		return telephone;
	}
}
