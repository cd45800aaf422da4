/*
 * Holds a code, title, address and url, all public strings.
 */
package com.example.accountquwanma.entity;

public class KeyWord {

	public String code;

	public String title;

	public String address;

	public String url;

}
