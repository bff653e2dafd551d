/*
 * Holds one page of order results: the total item count, where the current request started, the
 * order and cancel URLs, and the returned list. The getter and setter for the list are named
 * getOrderList and setOrderList rather than after the field.
 */
package com.belmenex.childrensapp.datas;

import java.util.List;

public class OrderProductDatas {

	private int totalNum = 0;// 总共 可集赞 商品数目

	/**
	 * With totalNum this supports paging; for example, start 20 of a total of 45 means 25 items
	 * remain from this position.
	 */
	private int currStartIdx = 0;// 当前 请求数据起始位置

	private String orderProductUrl = null;//下单接口调用

	private String cancelOrderProductUrl = null;//撤销订单接口调用

	/**
	 * Stays null until set, so callers must check for null before iterating.
	 */
	private List<OrderList> list = null;//下单 返回信息列表
	
	//get and set method
	public int getTotalNum() {
		return totalNum;
	}

	public void setTotalNum(int totalNum) {
		this.totalNum = totalNum;
	}

	public int getCurrStartIdx() {
		return currStartIdx;
	}

	public void setCurrStartIdx(int currStartIdx) {
		this.currStartIdx = currStartIdx;
	}

	public String getOrderProductUrl() {
		return orderProductUrl;
	}

	public void setOrderProductUrl(String orderProductUrl) {
		this.orderProductUrl = orderProductUrl;
	}

	public String getCancelOrderProductUrl() {
		return cancelOrderProductUrl;
	}

	public void setCancelOrderProductUrl(String cancelOrderProductUrl) {
		this.cancelOrderProductUrl = cancelOrderProductUrl;
	}

	public List<OrderList> getOrderList() {
		return list;
	}

	public void setOrderList(List<OrderList> list) {
		this.list = list;
	}
	

}
