/*
 * Holds name, code, address, introduction and thumb strings with no behavior.
 */
package com.example.accountquwanma.entity;

public class Lately {

	public String name;

	public String code;

	public String address;

	public String introduction;

	public String thumb;

}
