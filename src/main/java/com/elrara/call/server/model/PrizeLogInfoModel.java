/*
 * Plain holder for one prize log row. ResultParse fills one per entry of request 28's module
 * array, keeping name, money and date as the server's text.
 */
package com.elrara.call.server.model;

/**
 * One prize log row.
 */
public class PrizeLogInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private String name;
	private String money;
	private String date;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMoney() {
		return money;
	}

	public void setMoney(String money) {
		this.money = money;
	}

	public String getDate() {
		return date;
	}

	public void setDate(String date) {
		this.date = date;
	}
}
