/*
 * A contact's list of DataInfo numbers, with lookup and mobile-selection helpers. addNumber
 * formats each numberString in place before storing it, so stored strings match the formatted
 * argument that containsNumber compares against. deleteNumber, by contrast, compares its argument
 * unformatted.
 */
package com.elrara.call.comm.manager.contact;

import com.elrara.call.comm.manager.contact.utils.SearchEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

public class NumberList {
	private static final String TAG = "NumberList";
	/**
	 * The numberType value that getMobile treats as mobile.
	 */
	private static final int TYPE_MOBILE = 2;
	
	public ArrayList<DataInfo> list;

	public NumberList() {
		try {
			list = new ArrayList<DataInfo>();
		} catch (Exception e) {
			System.out.println("NumberList: new NumberList failed.");
		}
	}

	/**
	 * Changes the passed node itself, so the caller's reference sees the formatted number
	 * afterwards. A null node is ignored.
	 */
	public void addNumber(DataInfo node) {
		if (null != node) {
			String number = SearchEnv.tools.formatPhoneNumber(node.numberString);
			node.numberString = number;
			list.add(node);
		}
	}

	public void addAllNumbers(DataInfo[] nodes) {
		if (null != nodes) {
			for (int i = 0; i < nodes.length; i++) {
				addNumber(nodes[i]);
			}
		}
	}

	public void deleteNumber(String number) {
		// walk backwards so removals do not shift unvisited entries
		for (int i = list.size() - 1; i >= 0; i--) {
			DataInfo di = list.get(i);
			// Compared exactly, without formatting the argument.
			if (di.numberString.equals(number)) {
				list.remove(i);
			}
		}
	}

	public int getLength() {
		return list.size();
	}

	public String getNumberByIndex(int index) {
		String ret = null;
		// A negative index is not checked and makes list.get throw. An index at or past the end
		// returns null.
		if (index < getLength()) {
			DataInfo nInfo = list.get(index);
			ret = nInfo.numberString;
		}
		return ret;
	}

	public boolean containsNumber(String number) {
		boolean found = false;
		if (null != number) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				DataInfo di = list.get(i);
				if (di.numberString.equals(SearchEnv.tools.formatPhoneNumber(number))) {
					found = true;
					break;
				}
			}
		}
		return found;
	}

	public String[] getAllNumbers() {
		int length = this.getLength();
		String ret[] = new String[length];
		if (null != list) {
			for (int i = 0; i < length; i++) {
				ret[i] = getNumberByIndex(i);
			}
		}
		return ret;
	}

	/**
	 * Replaces all numbers. A null array leaves the list empty.
	 */
	public void modifyNumbers(DataInfo numbers[]) {
		if (null != list) {
			list.clear();
			addAllNumbers(numbers);
		}
	}

	public void sortByType() {
		if (null != list) {
			Collections.sort(list);
		}
	}

	/**
	 * Returns the first entry of type TYPE_MOBILE, or null for an empty list. Example: types [1,
	 * 2, 3] give the number at index 1, and [1, 3] give index 0.
	 */
	public String getMobile() {
		String ret = null;
		if (null != list) {
			int len = list.size();
			for (int i = 0; i < len; i++) {
				DataInfo di = list.get(i);
				if (di.numberType == TYPE_MOBILE) {
					ret = di.numberString;
					break;
				}
			}
			// fall back to the first number when there is no mobile entry
			if (ret == null&&len!=0) {
				ret = list.get(0).numberString;
			}
		}
		return ret;
	}

	public void destroyList() {
		list.clear();
	}

	@Override
	public String toString() {
		String ret = "";
		Iterator<DataInfo> iter = list.iterator();
		if (iter != null) {
			while (iter.hasNext()) {
				DataInfo temp = iter.next();
				ret += "[" + "number_type: " + temp.numberType + " " + "number_string: " + temp.numberString + "]\n";
			}
		}
		return ret;
	}
}
