/*
 * Plain holder for one recharge offer, built per entry of request 22's module array. The id is
 * read with optInt, so a missing id becomes 0. The other fields stay text.
 */
package com.elrara.call.server.model;

/**
 * A recharge offer.
 */
public class PayPromotInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private int id;
	private String name;
	private String payMoney;
	private String validDate;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPayMoney() {
		return payMoney;
	}

	public void setPayMoney(String payMoney) {
		this.payMoney = payMoney;
	}

	public String getValidDate() {
		return validDate;
	}

	public void setValidDate(String validDate) {
		this.validDate = validDate;
	}
}
