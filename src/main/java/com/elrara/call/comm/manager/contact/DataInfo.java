/*
 * One phone number with its numeric type. The typed constructor stores the number already
 * formatted by SearchEnv.tools.formatPhoneNumber.
 */
package com.elrara.call.comm.manager.contact;

import com.elrara.call.comm.manager.contact.utils.SearchEnv;

public class DataInfo implements Comparable<Object> {
	public int numberType;
	public String numberString;

	public DataInfo() {
		numberString = null;
		numberType = -11;
	}

	public DataInfo(int type, String number) {
		numberType = type;
		numberString = SearchEnv.tools.formatPhoneNumber(number);
	}

	public int getNumberType() {
		return this.numberType;
	}

	public String getNumberString() {
		return this.numberString;
	}

	@Override
	public String toString() {
		return "(Type: " + this.numberType + " Number: " + this.numberString;
	}

	@Override
	public int compareTo(Object obj) {
		DataInfo temp = ((DataInfo) obj);
		// Orders by numberType in ascending order, so NumberList.sortByType puts lower type codes
		// first. Example: types 2 and 1 sort as 1, 2.
		return this.numberType == temp.numberType ? 0 : this.numberType > temp.numberType ? 1 : -1;
	}
}
