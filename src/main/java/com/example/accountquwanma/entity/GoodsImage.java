/*
 * Describes one goods image by id, goods id, sort key, two URL fields and creation time.
 */
package com.example.accountquwanma.entity;

public class GoodsImage {

	public String goodsImageId;

	public String goodsId;

	public String sort;

	public String url;

	public String FullUrl;

	public String createTime;

}
