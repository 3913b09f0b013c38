package com.elrara.call.db.model;

import java.io.Serializable;

/**
 * One row of the phone's call log (android.provider.CallLog.Calls): the number (address), the
 * contact name cached with it (person), when, how long and which way (type 1 incoming, 2
 * outgoing, 3 missed). numCount is how many calls with this number the list folds into the row.
 * Serializable, since screens pass it on under the extra "dial".
 */
public class CallLogs implements Serializable {

	private static final long serialVersionUID = 1L;

	private int id;
	private String address;
	private String person;
	private long date;
	private long duration;
	private int type;
	private int numCount = 1;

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

	public int getNumCount() {
		return numCount;
	}

	public void setNumCount(int numCount) {
		this.numCount = numCount;
	}
}
