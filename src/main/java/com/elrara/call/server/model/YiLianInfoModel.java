package com.elrara.call.server.model;

/**
 * Reply to a UnionPay order: its trade number.
 */
public class YiLianInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

	private String tn;

	public String getTn() {
		return tn;
	}

	public void setTn(String tn) {
		this.tn = tn;
	}
}
