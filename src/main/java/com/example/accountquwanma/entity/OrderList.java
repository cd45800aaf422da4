/*
 * Serializable order record: money amounts, shipping, dates and status kept as strings, along with
 * the store, a goods summary list, a keyed goods map and a list of detail lines.
 */
package com.example.accountquwanma.entity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class OrderList implements Serializable{
	
	/**
	 * Fixed stream version id; changing it makes previously serialized instances fail to
	 * deserialize.
	 */
	private static final long serialVersionUID = 1L;

	public String orderId;

	public String paymentId;

	public String storeId;

	public String uid;

	public String totalAmount;

	public String payAmount;

	public String deposit;

	public String rental;

	public String freight;

	public String depReturn;

	public String shipping;

	public String address;

	public String mobile;

	public String consignee;
	
	public String expressNumber;

	public String startDate;

	public String endDate;

	public String delayDays;

	public String deductAmount;

	public String retDate;

	public String memo;

	public String status;

	public String payTime;

	public String createTime;

	public String days;

	public String OrderStatus;

	/**
	 * The field shares its type's name, so inside this class Store in an expression means the
	 * field; the same holds for GoodsList below.
	 */
	public Store Store;

	public List<GoodsList> GoodsList;
	
	public OrderGoods orderGoods;
	
	/**
	 * Starts empty rather than null; setOrderDetails swaps in the caller's list reference.
	 */
	private List<OrderDetail> orderDetails=new ArrayList<OrderDetail>();

	
	public List<OrderDetail> getOrderDetails() {
		return orderDetails;
	}

	public void setOrderDetails(List<OrderDetail> orderDetails) {
		this.orderDetails = orderDetails;
	}

	/**
	 * Covers the public fields and orderGoods, labeled OrderGoods, but leaves out orderDetails.
	 */
	@Override
	public String toString() {
		return "OrderList [orderId=" + orderId + ", paymentId=" + paymentId
				+ ", storeId=" + storeId + ", uid=" + uid + ", totalAmount="
				+ totalAmount + ", payAmount=" + payAmount + ", deposit="
				+ deposit + ", rental=" + rental + ", freight=" + freight
				+ ", depReturn=" + depReturn + ", shipping=" + shipping
				+ ", address=" + address + ", mobile=" + mobile
				+ ", consignee=" + consignee + ", expressNumber="
				+ expressNumber + ", startDate=" + startDate + ", endDate="
				+ endDate + ", delayDays=" + delayDays + ", deductAmount="
				+ deductAmount + ", retDate=" + retDate + ", memo=" + memo
				+ ", status=" + status + ", payTime=" + payTime
				+ ", createTime=" + createTime + ", days=" + days
				+ ", OrderStatus=" + OrderStatus + ", Store=" + Store
				+ ", GoodsList=" + GoodsList + ", OrderGoods=" + orderGoods + "]";
	}

	
	
}
