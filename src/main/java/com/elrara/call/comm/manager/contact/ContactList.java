/*
 * Keeps the in-memory contact set as a list plus three indexes that point at the same ContactInfo
 * objects: by raw contact id, by formatted phone number and by VwInfo vpnNumber. Callers first add
 * a contact with addContactInfo. They then attach numbers by raw id and VwInfo by phone, which
 * fills the number and vpn indexes. Lookups by number try the phone index, then the vpn index.
 * Most methods report success as 0 and failure as -1 or null. Only the list is a synchronized
 * wrapper; the maps are plain HashMaps.
 */
package com.elrara.call.comm.manager.contact;

import com.elrara.call.comm.manager.contact.utils.ContactInfoComparator;
import com.elrara.call.comm.manager.contact.utils.SearchEnv;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContactList {

	public List<ContactInfo> list;
	public HashMap<String, ContactInfo> numberMap;
	public HashMap<Integer, ContactInfo> rawIdMap;
	public HashMap<String, ContactInfo> vnumberMap;

	public ContactList() {
		list = Collections.synchronizedList(new ArrayList<ContactInfo>());
		numberMap = new HashMap<String, ContactInfo>();
		rawIdMap = new HashMap<Integer, ContactInfo>();
		vnumberMap = new HashMap<String, ContactInfo>();
	}

	/**
	 * A null name or a negative raw id is rejected with -1. A repeated raw id adds a second list
	 * entry, while rawIdMap keeps only the latest.
	 */
	public int addContactInfo(String name, int raw_id) {
		int ret = -1;
		if (null != name && raw_id >= 0) {
			ContactInfo node = new ContactInfo();
			node.addBaseContact(name, raw_id);
			list.add(node);
			rawIdMap.put(raw_id, node);
			ret = 0;
		}
		return ret;
	}

	public int addFrequencyById(int rawId, int frequency) {
		int ret = -1;
		if (rawId >= 0) {
			ContactInfo temp = getContactInfoByRawId(rawId);
			// Requires both an entry in rawIdMap and a non-negative base contact id.
			if (temp != null && temp.bc.id >= 0) {
				temp.setFrequency(frequency);
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Scans the list for the first entry with this raw id instead of using rawIdMap. With no match
	 * nothing is stored, yet 0 is still returned. numberMap is keyed after addNumber has formatted
	 * numberString in place, so the key has the form getContactInfoByNumber looks up. Re-sorting
	 * keeps the numbers ordered by type.
	 */
	public int addNumberToNumberList(int rawId, DataInfo number, String lookupley) {
		int len = list.size();
		for (int i = 0; i < len; i++) {
			ContactInfo ci = list.get(i);
			if (ci.bc.id == rawId) {
				ci.bc.lookupkey = lookupley;
				ci.nl.addNumber(number);
				numberMap.put(number.numberString, ci);
				ci.nl.sortByType();
				break;
			}
		}
		return 0;
	}

	public int addNumberToNumberList(int rawId, int numberType, String numberString, String lookupley) {
		int ret = -1;
		if (rawId >= 0) {
			DataInfo numberInfo = new DataInfo(numberType, numberString);
			addNumberToNumberList(rawId, numberInfo, lookupley);
			ret = 0;
		}
		return ret;
	}

	public int addNumbersToNumberList(int rawId, DataInfo numbers[], String lookupkey) {
		int ret = -1;
		if (rawId >= 0) {
			// numbers must be non-null here, or length throws NullPointerException.
			int length = numbers.length;
			for (int i = 0; i < length; i++) {
				addNumberToNumberList(rawId, numbers[i], lookupkey);
			}
			ret = 0;
		}
		return ret;
	}

	/**
	 * Replaces the VwInfo of the contact found through phone. The old vpnNumber key is removed
	 * first so vnumberMap keeps no entry for the replaced info.
	 */
	public int addVwInfo(String phone, VwInfo vi) {
		int ret = -1;
		if (phone != null && !"".equals(phone.trim())) {
			ContactInfo temp = this.getContactInfoByNumber(phone);
			if (temp == null) {
				System.out.println("contact info is null, phono number is: " + phone);
			} else {
				if (temp.vi != null) {
					vnumberMap.remove(temp.vi.vpnNumber);
				}
				temp.vi = vi;
				vnumberMap.put(vi.vpnNumber, temp);
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Returns 0 even when the phone matches no contact.
	 */
	public int addVwInfo(String phone, String vpnNumber, String name, String signature, int photoId) {
		VwInfo vwInfo = new VwInfo(phone, vpnNumber, name, signature, photoId);
		addVwInfo(phone, vwInfo);
		return 0;
	}

	public void setUserStateByNumber(String number, byte state) {
		if (null != list) {
			ContactInfo temp = getContactInfoByNumber(number);
			if (null != temp) {
				temp.state = state;
			}
		}
	}

	/**
	 * Returns -1 when no contact matches the number.
	 */
	public byte getUserStateByNumber(String number) {
		byte ret = -1;
		if (null == list) {
			return ret;
		} else {
			ContactInfo temp = getContactInfoByNumber(number);
			if (null != temp) {
				ret = temp.state;
			}
		}
		return ret;
	}

	public int getRawIdByNumber(String number) {
		int ret = -1;
		if (null != list) {
			ContactInfo temp = getContactInfoByNumber(number);
			if (null != temp) {
				ret = temp.bc.id;
			}
		}
		return ret;
	}

	public String getNameByNumber(String number) {
		String ret = null;
		if (null == list) {
			return ret;
		} else {
			ContactInfo temp = getContactInfoByNumber(number);
			if (null != temp) {
				ret = temp.bc.name;
			}
		}
		return ret;
	}

	public int getPhotoIdByRawId(int id) {
		int ret = -1;
		if (id >= 0) {
			ContactInfo ci = getContactInfoByRawId(id);
			if (ci != null && null != ci.vi) {
				ret = ci.vi.getPhotoId();
			}
		}
		return ret;
	}

	public int getPhotoIdByRawNumber(String number) {
		int ret = -1;
		if (number != null) {
			ContactInfo ci = getContactInfoByNumber(number);
			if (ci != null && null != ci.vi) {
				ret = ci.vi.getPhotoId();
			}
		}
		return ret;
	}

	public String getvContactNameByNumber(String number) {
		String ret = null;
		if (null != number) {
			ContactInfo ci = getContactInfoByNumber(number);
			if (null != ci && null != ci.vi) {
				ret = ci.vi.name;
			}
		}
		return ret;
	}

	public String getvSingatureByNumber(String number) {
		String ret = null;
		if (null != number) {
			ContactInfo ci = getContactInfoByNumber(number);
			if (null != ci && null != ci.vi) {
				ret = ci.vi.signature;
			}
		}
		return ret;
	}

	public int getvPhotoIdByNumber(String number) {
		int ret = -1;
		if (number == null) {
			return ret;
		} else {
			ContactInfo ci = getContactInfoByNumber(number);
			if (null != ci && null != ci.vi) {
				ret = ci.vi.photoId;
			}
		}
		return ret;
	}

	public String getvShortNumberByNumber(String number) {
		String ret = null;
		if (null != number) {
			ContactInfo ci = getContactInfoByNumber(number);
			if (null != ci && null != ci.vi) {
				ret = ci.vi.vpnNumber;
			}
		}
		return ret;
	}

	/**
	 * Recomputes quanPin from the new name and jianPin from quanPin, so the three fields stay
	 * consistent.
	 */
	public int modifyContactInfo(int rawId, String name) {
		int ret = -1;
		if (null != list) {
			ContactInfo temp = getContactInfoByRawId(rawId);
			if (null != temp && null != temp.bc) {
				temp.bc.name = name;
				temp.bc.quanPin = SearchEnv.getFullSpell(name);
				temp.bc.jianPin = SearchEnv.getFirstSpell(temp.bc.quanPin);
				ret = 0;
			}
		}
		return ret;
	}

	/**
	 * Changes the existing VwInfo in place and re-keys vnumberMap. The old vpnNumber key is
	 * removed before the fields change, and the new one is added afterwards.
	 */
	public int modifyVwInfo(int rawId, String phone, String vpnNumber, String name, String signature, int photoId) {
		int ret = -1;
		if (null != list) {
			ContactInfo temp = getContactInfoByRawId(rawId);
			if (null != temp && null != temp.vi) {
				vnumberMap.remove(temp.vi.vpnNumber);
				temp.vi.clearVwInfo();
				temp.vi.phoneNumber = SearchEnv.tools.formatPhoneNumber(phone);
				temp.vi.vpnNumber = vpnNumber;
				temp.vi.name = name;
				temp.vi.signature = signature;
				temp.vi.photoId = photoId;
				vnumberMap.put(temp.vi.vpnNumber, temp);
				ret = 0;
			}
		}
		return ret;
	}

	public void sortListByFrequency() {
		if (null != list) {
			// reverseOrder over ContactInfo.compareTo puts the highest frequency first. Example:
			// frequencies 3, 9, 5 become 9, 5, 3.
			Collections.sort(list, Collections.reverseOrder());
		}
	}

	/**
	 * Same descending-frequency sort, applied to the caller's list in place.
	 */
	public static void getSortList(List<ContactInfo> list) {
		Collections.sort(list, Collections.reverseOrder());
	}

	public void sortListBySpell() {
		Collections.sort(list, new ContactInfoComparator());
	}

	/**
	 * Removes the contact from the list and rawIdMap, the numberMap key of each number it
	 * currently holds, and its vpnNumber key.
	 */
	public int deleteContactInfo(int rawId) {
		int ret = -1;
		if (rawId >= 0) {
			ContactInfo ci = getContactInfoByRawId(rawId);
			if (ci != null) {
				list.remove(list.indexOf(ci));
				rawIdMap.remove(rawId);
				int len = ci.nl.getLength();
				for (int i = 0; i < len; i++) {
					numberMap.remove(ci.nl.list.get(i).numberString);
				}
				vnumberMap.remove(ci.vi.vpnNumber);
				ret = 0;
			}
		}
		return ret;
	}

	public void clearAll() {
		list.clear();
		rawIdMap.clear();
		numberMap.clear();
		vnumberMap.clear();
	}

	/**
	 * Null or blank input returns null without touching the maps. Otherwise the input is formatted
	 * like stored numbers and looked up as a phone number, then, if that is absent, as a
	 * vpnNumber.
	 */
	public ContactInfo getContactInfoByNumber(String number) {
		ContactInfo ret = null;
		if (number == null || "".equals(number.trim())) {
			return ret;
		} else {
			ret = numberMap.get(SearchEnv.tools.formatPhoneNumber(number));
			if (ret == null) {
				ret = vnumberMap.get(SearchEnv.tools.formatPhoneNumber(number));
			}
		}
		return ret;
	}

	public ContactInfo getContactInfoByRawId(int rawId) {
		ContactInfo ret = null;
		if (rawId >= 0) {
			ret = rawIdMap.get(rawId);
		}
		return ret;
	}

	/**
	 * Prints every contact to standard output and returns 0 once the iteration finishes.
	 */
	public int displayList() {
		int ret = -1;
		if (null != list) {
			Iterator<ContactInfo> iter = list.iterator();
			if (null != iter) {
				while (iter.hasNext()) {
					ContactInfo temp = iter.next();
					System.out.print(temp.bc.toString());
					System.out.print(temp.vi.toString());
					System.out.print(temp.nl.toString());
					System.out.println(temp.frequency + "\n");
				}
				ret = 0;
			}
		}
		return ret;
	}
}
