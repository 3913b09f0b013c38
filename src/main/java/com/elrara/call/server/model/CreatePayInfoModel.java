/*
 * Request id 23 result holding one outid string, null until set.
 */
package com.elrara.call.server.model;

public class CreatePayInfoModel extends BaseInfoModel {

	private String outid;

	public String getOutid() {
		return outid;
	}

	public void setOutid(String outid) {
		this.outid = outid;
	}
}
