/*
 * Carries one order's appraisal as two lists, score entries and comment texts, plus the order id,
 * all filled in through the constructor.
 */
package com.example.accountquwanma.entity;

import java.util.List;

public class AppraiseInfo {
	/**评价条目*/
	public List<String> score;

	/**评论内容*/
	public List<String> content;
	
	public String orderId;

	public AppraiseInfo(List<String> score, List<String> content,
			String orderId) {
		super();
		this.score = score;
		this.content = content;
		this.orderId = orderId;
	}

	@Override
	public String toString() {
		return "AppraiseInfo [score=" + score + ", content=" + content
				+ ", orderId=" + orderId + "]";
	}

}
