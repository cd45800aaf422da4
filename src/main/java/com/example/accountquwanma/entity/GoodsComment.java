/*
 * Holds one goods comment: its ids, text, score, status, time and commenter name, all strings.
 */
package com.example.accountquwanma.entity;

public class GoodsComment {
	public String goodsCommentId;
	public String uid;
	public String content;
	public String status;
	public String goodsId;
	public String createTime;
	public String orderId;
	public String score;
	public String CommentName;
	
}
