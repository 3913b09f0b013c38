package com.elrara.call.server.model;

/**
 * Reply to a YeePay card payment.
 */
public class YeePayInfoModel extends BaseInfoModel {

	private static final long serialVersionUID = 1L;

}
