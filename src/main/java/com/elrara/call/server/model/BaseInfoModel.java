package com.elrara.call.server.model;

import java.io.Serializable;
import java.util.List;

/**
 * Common reply state: the success flag and error texts of the server's JSON ("success",
 * "errorCodes"), a list of rows for list replies, the reply timestamp, and the UDP packet head.
 * Serializable, since screens cache replies to files and pass them in Intents.
 */
public class BaseInfoModel implements Serializable {

	private static final long serialVersionUID = 1L;

	private boolean success;
	/**
	 * Set by ErrorParse when the reply could not be read at all.
	 */
	private boolean parseFail;
	private String[] errorCodes;
	private String timestamp;
	private long packetId;
	private long packettype;
	private List<?> lists;

	public boolean isSuccess() {
		return success;
	}

	public void setSuccess(boolean success) {
		this.success = success;
	}

	public boolean isParseFail() {
		return parseFail;
	}

	public void setParseFail(boolean parseFail) {
		this.parseFail = parseFail;
	}

	public String[] getErrorCodes() {
		return errorCodes;
	}

	public void setErrorCodes(String[] errorCodes) {
		this.errorCodes = errorCodes;
	}

	public String getTimestamp() {
		return timestamp;
	}

	public void setTimestamp(String timestamp) {
		this.timestamp = timestamp;
	}

	public long getPacketId() {
		return packetId;
	}

	public void setPacketId(long packetId) {
		this.packetId = packetId;
	}

	public long getPackettype() {
		return packettype;
	}

	public void setPackettype(long packettype) {
		this.packettype = packettype;
	}

	/**
	 * The rows of a list reply, typed by the caller (CallLogInfoModel rows for a call log,
	 * TariffInfoModel rows for a tariff...); null when the reply had none.
	 */
	@SuppressWarnings("unchecked")
	public <T> List<T> getLists() {
		return (List<T>) lists;
	}

	public void setLists(List<?> lists) {
		this.lists = lists;
	}
}
