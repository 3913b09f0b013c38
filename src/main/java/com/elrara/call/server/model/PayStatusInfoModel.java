package com.elrara.call.server.model;

/**
 * State of a payment order: 1 paid, 0 not paid.
 */
public class PayStatusInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private int status;

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
