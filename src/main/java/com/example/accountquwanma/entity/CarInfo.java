package com.example.accountquwanma.entity;

/**
 * One cart line, parsed by Gson: cartId, storeId, Goods, startDate, endDate (a "yyyy-MM-dd" text or
 * seconds), num, days. checked is the line's selection in the cart screen, not sent by the server.
 */
public class CarInfo {
	private String cartId;
	private String storeId;
	private Goods Goods;
	private String startDate;
	private String endDate;
	private String num;
	private String days;
	private boolean checked;

	public String getCartId() {
		return cartId;
	}

	public String getStoreId() {
		return storeId;
	}

	public Goods getGoods() {
		return Goods;
	}

	public String getStartDate() {
		return startDate;
	}

	public void setStartDate(String startDate) {
		this.startDate = startDate;
	}

	public String getEndDate() {
		return endDate;
	}

	public void setEndDate(String endDate) {
		this.endDate = endDate;
	}

	public String getNum() {
		return num;
	}

	public void setNum(String num) {
		this.num = num;
	}

	public String getDays() {
		return days;
	}

	public void setDays(String days) {
		this.days = days;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	@Override
	public String toString() {
		return "CarInfo [cartId=" + cartId + ", storeId=" + storeId + ", Goods=" + Goods
				+ ", startDate=" + startDate + ", endDate=" + endDate + ", num=" + num
				+ ", days=" + days + ", checked=" + checked + "]";
	}
}
