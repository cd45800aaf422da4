/*
 * Holds a name, a url and two image strings, m_img and img.
 */
package com.example.accountquwanma.entity;

public class ImageBiner {

	public String name;

	public String url;

	public String m_img;

	public String img;

}
