/*
 * One contact's combined record: base contact, VwInfo, phone numbers, a state byte and a usage
 * frequency. The add methods replace a whole sub-object, except addNumberToNumberList, which
 * appends to the existing NumberList.
 */
package com.elrara.call.comm.manager.contact;

import com.elrara.call.db.model.Contact;

public class ContactInfo implements Comparable<Object> {
	public Contact bc;
	public VwInfo vi;
	public NumberList nl;
	public byte state;
	public int frequency;

	public ContactInfo() {
		bc = new Contact();
		vi = new VwInfo();
		nl = new NumberList();
		state = 0;
		frequency = 0;
	}

	public void addBaseContact(String name, int raw_id) {
		bc = new Contact(name, raw_id);
	}

	public void addVwInfo(String phone, String vpnNumber, String name, String signature, int photo_id) {
		vi = new VwInfo(phone, vpnNumber, name, signature, photo_id);
	}

	public void addNumberList(NumberList nl) {
		this.nl = nl;
	}

	public void addNumberToNumberList(DataInfo node) {
		nl.addNumber(node);
	}

	public void setUserState(byte state) {
		this.state = state;
	}

	public int getUserState() {
		return state;
	}

	public void setFrequency(int frequency) {
		this.frequency = frequency;
	}

	@Override
	public int compareTo(Object obj) {
		ContactInfo temp = ((ContactInfo) obj);
		// Orders by frequency in ascending order. Example: 5 against 3 gives 1 and 3 against 5
		// gives -1. A non-ContactInfo argument throws ClassCastException.
		return this.frequency == temp.frequency ? 0 : this.frequency > temp.frequency ? 1 : -1;
	}
}
