package com.elrara.call.db.model;

import java.io.Serializable;

/**
 * One call of the phone's call log.
 */
public class CallLogs implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	/** the number */
	private String address;
	/** the name the log keeps for it */
	private String person;
	private long date;
	/** seconds */
	private long duration;
	/** CallLog.Calls.TYPE: 1 incoming, 2 outgoing, 3 missed */
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPerson() {
		return person;
	}

	public void setPerson(String person) {
		this.person = person;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public long getDuration() {
		return duration;
	}

	public void setDuration(long duration) {
		this.duration = duration;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
