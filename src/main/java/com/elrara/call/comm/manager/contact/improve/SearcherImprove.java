/*
 * Keeps two parallel contact stores, chosen by a type argument of 0 or 1, and runs paged,
 * incremental searches over them, caching each query's results in a per-type ResultManagerList
 * keyed by the lowercased query. Adds, deletions and user-state updates go to both ContactLists,
 * while lookups, sorting and searches use only the one chosen by type. A search first looks for a
 * cached entry whose query is a prefix of the new one: an exact hit is topped up, a shorter prefix
 * has its results re-filtered, and with no hit the contact list is scanned from the start. Each
 * contact is tested by searchStrategy through a fixed chain of matchers. A result list remembers
 * where its contact scan stopped, so later pages resume there, with -3 meaning the scan is
 * finished. All of this state lives in static fields that every constructor call replaces.
 */
package com.elrara.call.comm.manager.contact.improve;

import com.elrara.call.comm.manager.contact.ContactInfo;
import com.elrara.call.comm.manager.contact.ContactList;
import com.elrara.call.comm.manager.contact.DataInfo;
import com.elrara.call.comm.manager.contact.utils.ReturnState;
import com.elrara.call.comm.manager.contact.utils.SearchEnv;

import java.util.ArrayList;

public class SearcherImprove {

	/**
	 * Type 0 store: contacts, cached search entries and the all-contacts result list; the spell
	 * fields below are the matching type 1 store.
	 */
	public static ContactList cl;
	public static ResultManagerList ml;
	public static ResultList allContactInfoList;
	public static ContactList spellCl;
	public static ResultManagerList spellMl;
	public static ResultList spellAllContactInfoList;
	/**
	 * Reassigns every static field, so creating a second instance discards all contacts and cached
	 * searches held through the first.
	 */
	public SearcherImprove() {
		cl = new ContactList();
		spellCl = new ContactList();
		ml = new ResultManagerList();
		spellMl = new ResultManagerList();
		allContactInfoList = new ResultList();
		spellAllContactInfoList = new ResultList();
	}
	
	public void initSpellList() {
		// Sorts only the type 1 contact list by spelling; srotListBySpell does the same for a list
		// chosen by type.
		spellCl.sortListBySpell();
	}
	public int addContactInfo(String contactName, int rawId) {
		// Writes to the type 1 list first and then to type 0, returning only the type 0 result;
		// the other add methods below follow the same pattern.
		SearcherImprove.spellCl.addContactInfo(contactName, rawId);
		return SearcherImprove.cl.addContactInfo(contactName, rawId);
	}

	public int addNumber(int rawId, int numberType, String numberString,String lookupley) {
		SearcherImprove.spellCl.addNumberToNumberList(rawId, numberType, numberString,lookupley);
		return SearcherImprove.cl.addNumberToNumberList(rawId, numberType, numberString,lookupley);
	}

	public int addNumberArray(int rawId, DataInfo[] numbers,String lookupkey) {
		SearcherImprove.spellCl.addNumbersToNumberList(rawId, numbers,lookupkey);
		return SearcherImprove.cl.addNumbersToNumberList(rawId, numbers,lookupkey);
	}

	public int addVwInfo(String phone, String vpnNumber, String name,String signature,int photoId) {
		SearcherImprove.spellCl.addVwInfo(phone, vpnNumber, name,signature, photoId);
		return SearcherImprove.cl.addVwInfo(phone, vpnNumber, name,signature, photoId);
	}

	public int addFrequency(int frequency, int rawId) {
		SearcherImprove.spellCl.addFrequencyById(rawId, frequency);
		return SearcherImprove.cl.addFrequencyById(rawId, frequency);
	}

	/**
	 * Maps 0 to ml and 1 to spellMl; any other value yields null, and the public callers then
	 * throw NullPointerException when they dereference it.
	 */
	private static ResultManagerList selectManagerList(final int type) {
		ResultManagerList temp = null;
		switch (type) {
		case 0:
			temp = SearcherImprove.ml;
			break;
		case 1:
			temp = SearcherImprove.spellMl;
			break;
		}
		return temp;
	}

	/**
	 * Same mapping for the contact lists: 0 to cl, 1 to spellCl, anything else to null.
	 */
	private ContactList selectContactList(final int type) {
		ContactList temp = null;
		switch (type) {
		case 0:
			temp = SearcherImprove.cl;
			break;
		case 1:
			temp = SearcherImprove.spellCl;
			break;
		}
		return temp;
	}
	
	/**
	 * Same mapping for the all-contacts result lists, used only when clearing a type's cache.
	 */
	private static ResultList selectAllResultList(final int type) {
		ResultList temp = null;
		switch (type) {
		case 0:
			temp = SearcherImprove.allContactInfoList;
			break;
		case 1:
			temp = SearcherImprove.spellAllContactInfoList;
			break;
		}
		return temp;
	}
	
	public int searchRawIdArray(int[] rawIdArr,int type) {
		ContactList contactList = null;
		ResultManagerList managerList = null;
		switch (type) {
		case 0:
			contactList = SearcherImprove.cl;
			managerList = SearcherImprove.ml;
			break;
		case 1:
			contactList = SearcherImprove.spellCl;
			managerList = SearcherImprove.spellMl;
			break;
		}
		// Builds a result list from the given raw ids in the chosen contact list and stores it
		// under the fixed key "rawid_array_list"; the caller gets whatever
		// addResultListToManagerList returns for it.
		ResultList resultList = ResultList.searchByRawIdArray(contactList,rawIdArr);
		return managerList.addResultListToManagerList(resultList,
				"rawid_array_list",15);
	}

	public int moveTo(int id, int index,int type) {
		// This getter and the id-based ones below read the cached entry with this search id from
		// the chosen manager list, not the contact lists.
		ResultManagerList managerList = selectManagerList(type);
		return managerList.moveTo(id, index);
	}

	public int getCount(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getCount(id);
	}

	public String getContactName(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getContactName(id);
	}

	public String getHighLightName(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getHighLightName(id);
	}

	public String getNumber(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getNumber(id);
	}

	public String getHighLightNumber(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getHighLightNumber(id);
	}

	public String[] getAllNumber(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getAllNumber(id);
	}

	public int getRawId(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getRawId(id);
	}
	
	public boolean getIsSameVpn(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getIsSameVpn(id);
	}
	
	public String getVsignatureStr(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getVsignatureStr(id);
	}
	
	public int getPhotoId(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getPhotoId(id);
	}
	
	public int getPhotoIdByRawId(int id,int type) {
		// Unlike the id-based getters, this one and the by-number getters below query the chosen
		// ContactList directly.
		ContactList contactList = selectContactList(type);
		return contactList.getPhotoIdByRawId(id);
	}

	public String getShortNum(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getShortNum(id);
	}

	public String getvNumber(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getvNumber(id);
	}

	public String getvContactName(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getvContactName(id);
	}

	public String getvContactNameByNumber(String number,int type) {
		ContactList contactList = selectContactList(type);
		return contactList.getvContactNameByNumber(number);
	}

	
	public String getvSingatureByNumber(String number,int type) {
		ContactList contactList = selectContactList(type);
		return contactList.getvSingatureByNumber(number);
	}
	
	public int getvPhotoIdByNumber(String number,int type) {
		ContactList contactList = selectContactList(type);
		return contactList.getvPhotoIdByNumber(number);
	}

	public String getvShortNumberByNumber(String number,int type) {
		ContactList contactList = selectContactList(type);
		return contactList.getvShortNumberByNumber(number);
	}

	public int getRawIdByNumber(String number,int type) {
		// A null number returns -1 before any contact list is chosen; getNameByNumber returns null
		// the same way.
		if (number == null) {
			return -1;
		} else {
			ContactList contactList = selectContactList(type);
			return contactList.getRawIdByNumber(number);
		}
	}

	public String getNameByNumber(String number,int type) {
		if (number == null) {
			return null;
		} else {
			ContactList contactList = selectContactList(type);
			return contactList.getNameByNumber(number);
		}
	}

	/**
	 * Modify contact info by raw id.
	 * @param rawId
	 * @param name
	 * @return
	 */
	public int modifyContactInfoById(int rawId, String name,int type) {
		ContactList contactList = selectContactList(type);
		return contactList.modifyContactInfo(rawId, name);
	}

	/**
	 * Modify all the numbers and the numbers correspond in the map.
	 * @param rawId
	 * @param numbers
	 * @return
	 */
	public int modifyNumbersById(int rawId, DataInfo[] numbers,int type){
		// Returns -1 when no contact in the chosen list has this raw id, and 0 once its numbers
		// are replaced; the other list is left unchanged.
		int ret = -1;
		ContactList contactList = selectContactList(type);
		ContactInfo temp = contactList.getContactInfoByRawId(rawId);
		if (temp != null) {
			// Old numbers leave numberMap before the list is replaced, and the new ones are put
			// back afterwards, so no stale number still maps to this contact.
			for (int i = 0; i < temp.nl.getLength(); i++) {
				contactList.numberMap.remove(temp.nl.getNumberByIndex(i));
			}
			temp.nl.modifyNumbers(numbers);
			for (int i = 0; i < temp.nl.getLength(); i++) {
				contactList.numberMap.put(temp.nl.getNumberByIndex(i),temp);
			}
			ret = 0;
		} else {
			return ret;
		}
		return ret;
	}

	/**
	 * Modify vw info by raw id in both contact lists.
	 * @param rawId
	 * @param signature
	 * @return
	 */
	public int modifyVwInfoById(int rawId, String phone, String vpnNumber, String name, String signature, int photoId) {
		// Updates both lists whatever the caller wants, returning only the type 1 result.
		ContactList contactList = selectContactList(0);
		contactList.modifyVwInfo(rawId, phone, vpnNumber, name, signature,
				photoId);
		contactList = selectContactList(1);
		return contactList.modifyVwInfo(rawId, phone, vpnNumber, name,
				signature, photoId);
	}

	/**
	 * Delete contact info by raw id.
	 * @param rawId
	 * @return
	 */
	public int destroyContactInfoById(int rawId,int type) {
		// Deletes from both lists whatever type is given, returning the type 1 result.
		SearcherImprove.cl.deleteContactInfo(rawId);
		return SearcherImprove.spellCl.deleteContactInfo(rawId);
	}

	/**
	 * Clear ContactList.
	 * @return 0
	 */
	public int destroyContactList() {
		// Drops the cached search entries of both types before emptying both contact lists; the
		// all-contacts result lists are not cleared here.
		SearcherImprove.ml.destroyList();
		SearcherImprove.spellMl.destroyList();
		cl.clearAll();
		spellCl.clearAll();
		return 0;
	}

	public void setUserStateByNumber(String number, byte state) {
		// Applied to both lists, while getUserStateByNumber reads only the list chosen by type.
		SearcherImprove.spellCl.setUserStateByNumber(number, state);
		SearcherImprove.cl.setUserStateByNumber(number, state);
	}

	public byte getUserStateByNumber(String number,int type) {
		ContactList contactList = selectContactList(type);
		return contactList.getUserStateByNumber(number);
	}

	public byte getUserStateById(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		return managerList.getUserState(id);
	}

	public void sortListByFrequency(int type) {
		ContactList contactList = selectContactList(type);
		contactList.sortListByFrequency();
	}

	public void srotListBySpell(int type) {
		ContactList contactList = selectContactList(type);
		contactList.sortListBySpell();
	}

	public int search(String srcString, int num,int type) {
		// A null or blank query or a page size of zero or less drops every cached entry of this
		// type and returns -1.
		if (srcString == null || "".equals(srcString.trim()) || num <= 0) {
			destroyManagerList(type);
			return -1;
		} else {
			// Queries are cached lowercased, so "ZH" and "zh" share one entry.
			String string = srcString.toLowerCase();
			int ret = -1;
			int getId = -1;
			ResultManagerList managerList = selectManagerList(type);
			// Picks the cached entry with the longest query that is a prefix of this one; with
			// "zh" and "zha" cached, "zhan" picks "zha".
			getId = getIndexBySearchString(string, type);
			// Read before the -1 check, but used only on the exact-match path, where getId names a
			// stored entry.
			ResultManagerInfo resultInfo = managerList.getManagerInfoById(getId);
			if (-1 == getId) {
				ret = searchContactList(string, num, type);
			} else {
				boolean isEquals = isSearchStringEquals(string, getId, type);
				if (isEquals) {
					// Example: num 10 with 7 contacts already cached asks the contact scan for 3
					// more; with 10 or more the cached id is returned at once.
					int needCount = num - countContacts(resultInfo.resultList);
					if (needCount <= 0) {
						return getId;
					}
					ret = nextContactListPage(string, needCount, type);
				} else {
					// A shorter cached prefix: its contacts are re-tested against the longer query
					// into a new entry, and 3 means that entry holds fewer than num contacts.
					ret = searchResultList(getId, string, num, type);
					if (3 == ret) {
						// The shortfall is measured on the entry just stored under this exact
						// query, and the top-up scan resumes from the index it copied from its
						// prefix entry.
						int needCount = num - countContacts(managerList.getManagerInfoByString(string).
								resultList);
						ret = nextContactListPage(string, needCount,type);
					}
				}
			}
			// Returns the search id of the entry keyed by exactly this query, or -1 if none was
			// stored.
			getId = getExisitSearchStringId(string,type);

			// The caller gets a search id, not the status codes computed above, and reads the
			// results through the id-based getters.
			return getId;
		}
	}

	public int nextPage(int lastSearchId, String string, int num,int type) {
		int ret = -1;
		// Resumes the entry stored under string, which is lowercased inside, and returns a status:
		// -1 when no entry exists, 3 when the scan runs out, otherwise 0 or 1 from
		// checkContactListIndex; lastSearchId plays no part.
		ret = nextContactListPage(string, num, type);
		return ret;
	}

	/**
	 * Counts contacts rather than rows; one contact's rows are adjacent.
	 */
	private static int countContacts(ResultList resultList) {
		// Example: rows for contacts A, A, B, A count as 3, since a row is counted only when its
		// contact differs from the row before.
		int count = 0;
		ResultInfo last = null;
		for (ResultInfo r : resultList.list) {
			if (last == null || !last.contact.equals(r.contact)) {
				count ++;
			}
			last = r;
		}
		return count;
	}

	private static int getIndexBySearchString(String matchString,int type) {
		// Only entries whose query is no longer than matchString and equal to its leading
		// characters qualify; the longest wins, and one as long as matchString found while a
		// shorter match is held returns at once.
		boolean isMatch = true;
		int position = -1;
		ResultManagerList managerList = selectManagerList(type);
		int len = managerList.list.size();
		for (int i = 0; i < len; i++) {
			char[] srcChar = managerList.list.get(i).searchString.toCharArray();
			char[] matchChar = matchString.toCharArray();
			if (srcChar.length <= matchChar.length) {
				for (int count = 0; count < srcChar.length; count ++) {
					isMatch = true;
					if (srcChar[count] != matchChar[count]) {
						isMatch = false;
						break;
					}
				}
			} else {
				continue;
			}

			if (isMatch) {
				if (-1 != position) {
					if (managerList.list.get(i).searchString.length() > 
					managerList.list.get(position).searchString.length()) {
						position = i;
						if (managerList.list.get(i).searchString.length() == 
							matchChar.length) {
							return managerList.list.get(position).searchId;
						}
					}
				}
				if (-1 == position) {
					position = i;
				}
			}
		}
		return -1 == position ? -1 : managerList.list.get(position).searchId;
	}

	private int getExisitSearchStringId(String string,int type) {
		// Returns the first entry whose query equals string exactly; unlike
		// getIndexBySearchString, no prefix match counts.
		int ret = -1;
		ResultManagerList managerList = selectManagerList(type);
		if (string == null || managerList == null || 
				managerList.list.size() == 0) {
			return ret;
		}
		int len = managerList.list.size();
		for (int i = 0; i < len; i ++) {
			if (managerList.list.get(i).searchString.equals(string)) {
				ret = managerList.list.get(i).searchId;
				break;
			}
		}
		return ret;
	}

	private boolean isSearchStringEquals(String string, int searchId, int type) {
		// False for a null string, a negative id or an id with no entry, so callers need not check
		// these first.
		boolean ret = false;
		ResultManagerList managerList = selectManagerList(type);
		if (string == null || searchId < 0 || 
				managerList == null || managerList.getManagerInfoById(searchId) == null) {
			return ret;
		} else if (managerList.getManagerInfoById(searchId).searchString.equals(string)) {
			ret = true;
		}
		return ret;
	}

	private int checkContactListIndex(
			ResultList resultList,int currentIndex,int type) {
		// currentIndex is one past the contact that filled the page. With 50 contacts, filling on
		// index 49 gives 50, which marks the scan finished and returns 0; filling on 20 stores 21
		// and returns 1. A null list returns -1.
		int ret = -1;
		if (resultList != null) {
			ContactList contactList = selectContactList(type);
			if (currentIndex == contactList.list.size()) {
				// -3 marks the contact list as fully scanned
				resultList.setCurrentContactListIndex(-3);
				ret = 0;
			} else {
				resultList.setCurrentContactListIndex(currentIndex);
				ret = 1;
			}
		}
		return ret;
	}

	private int searchStrategy(String searchString, ResultList resultList, ContactInfo ci) {
		// Returns 1 if the contact matched and 0 otherwise, even when handleNumberList adds
		// several rows; any result but -1, including -10, counts as a match.
		int ret = -1;
		int count = 0;
		// A name without Chinese characters with a query containing 1 or 0 is tested only against
		// its numbers. In every other case the matchers run in the order dialer code, full pinyin,
		// name, numbers, and stop at the first match.
		if (!SearchEnv.tools.containsChinese(ci.bc.name) &&
				(searchString.contains("1") || searchString.contains("0"))) {
			ret = handleNumberList(resultList, ci, searchString);
			if (-1 != ret ) {
				count ++;
			}
		} else {
			ret = handleDialerNumber(resultList,ci,searchString);
			if (-1 != ret ) {
				count ++;
			} else {
				ret = handlePinyin(resultList,ci,searchString);
				if (-1 != ret ) {
					count ++;
				} else {
					ret = handleName(resultList,ci,searchString);
					if (-1 != ret ) {
						count ++;
					} else {
						ret = handleNumberList(resultList,ci,searchString);
						if (-1 != ret ) {
							count ++;
						}
					}
				}
			}
		}
		return count;
	}

	private int searchContactList(String string, int num, int type) {
		// Returns 0 or 1 from checkContactListIndex when a page fills, 3 when the contacts run out
		// first, and -1 on bad input.
		int ret = -1;
		ContactList contactList = selectContactList(type);
		ResultManagerList managerList = selectManagerList(type);
		if (contactList == null || string == null || "".equals(string.trim()) || 
				num == 0 || managerList == null) {
			return ret;
		} else {
			ContactInfo ci = null;
			ResultList resultList = new ResultList();
			int count =0;
			final int contactListLen = contactList.list.size();
			for (int i = 0; i < contactListLen; i ++ ) {
				ci = contactList.list.get(i);
				count += searchStrategy(string,resultList,ci);
				// Each contact adds at most 1 to count, so count reaches num exactly and never
				// passes it.
				if (num == count) {
					ret = checkContactListIndex(resultList,i + 1,type);
					break;
				}
			}
			// The whole list was scanned without filling the page, so the entry is marked finished
			// and later pages scan nothing.
			if (count != num) {
				ret = 3;
				resultList.setCurrentContactListIndex(-3);
			}
			managerList.addResultListToManagerList(resultList,
					string,0);
			// The fresh entry is linked to no earlier search, shown by -1.
			managerList.setLastSearchIdToCurrentList(string,
					-1);
		}
		return ret;
	}

	private int searchResultList(int searchId, String string, int num,int type) {
		int ret = -1;
		ResultList resultList = new ResultList();
		ResultManagerList managerList = selectManagerList(type);
		ResultManagerInfo managerInfo = managerList.getManagerInfoById(searchId);
		if (resultList == null || managerInfo == null || num == 0) {
			return ret;
		} else {
			ContactInfo ci = null;
			int count = 0;
			// Filters every contact of the prefix entry, not just num of them, skipping a row
			// whose contact equals the row before so each contact is tested once.
			final int resultListLen = managerInfo.resultList.list.size();
			boolean flag = false;
			ResultInfo r, lastResultInfo = null;
			for (int i = 0; i < resultListLen; i ++ ) {
				r = managerInfo.resultList.list.get(i);
				if (flag == false){
					flag = true;
				} else if (lastResultInfo.contact.equals(r.contact)) {
					continue;
				}
				ci = r.contact;
				count += searchStrategy(string,resultList,ci);
				lastResultInfo = r;
			}
			// 3 tells search to top up from the contact list; 0 means at least num contacts
			// matched.
			if (count < num) { 
				ret = 3;
			} else {
				ret = 0;
			}
			managerList.addResultListToManagerList(resultList,string,0);
			// Links the new entry to the prefix entry it was derived from.
			managerList.setLastSearchIdToCurrentList(string, searchId);
			// Contacts past the prefix entry's resume point were never tested by its scan, so the
			// new entry must resume there; a finished prefix scan passes -3 on.
			resultList.setCurrentContactListIndex(managerInfo.resultList.getCurrentContactListIndex());
			resultList.setCurrentResultListIndex(-3);
		}
		return ret;
	}

	private int nextContactListPage(String srcString, int num, int type) {
		int ret = -1;
		// Returns -1 for a null query, a zero count or a query with no stored entry.
		if (srcString == null || num == 0) {
			return ret;
		} else {
			String string = srcString.toLowerCase();
			ResultManagerList managerList = selectManagerList(type);
			ContactList contactList = selectContactList(type);
			ResultManagerInfo resultManagerInfo = 
				managerList.getManagerInfoByString(string);
			if (resultManagerInfo != null) {
				ContactInfo ci = null;
				final int contactLen = contactList.list.size();
				int count =0;
				final int contactIndex = 
					resultManagerInfo.resultList.getCurrentContactListIndex();
				// -3 means an earlier scan already reached the end, so nothing is scanned and 3 is
				// returned.
				if (contactIndex != -3) {
					for (int i = contactIndex; i < contactLen; i ++ ) {
						ci = contactList.list.get(i);
						// Matches are appended to the stored entry's own result list, after its
						// earlier rows.
						count += searchStrategy(string,resultManagerInfo.resultList,ci);
						if (num == count) {
							ret = checkContactListIndex(resultManagerInfo.resultList,i + 1,type);
							break;
						}
					}
					if (count != num) {
						resultManagerInfo.resultList.setCurrentContactListIndex(-3);
						ret = 3;
					}
				} else {
					ret = 3;
				}
			}
			return ret;
		}
	}
	
	private static int handleNumberToList(ResultList rl, ContactInfo ci, String hlname) {
		// Adds one row using the contact's first number as both highlighted and plain number, or
		// null numbers if it has none; that case returns -10.
		int ret = 0;
		if (ci.nl.getLength() == 0) { 
			rl.addResultToList(hlname,null,null,ci);
			ret = -10;
		} else {
			rl.addResultToList(hlname,ci.nl.getNumberByIndex(0),
				ci.nl.getNumberByIndex(0),ci);
		}
		return ret;
	}

	private static int handlePinyin(ResultList rl, ContactInfo ci, String pinyin){
		int ret = -1;
		if (rl == null || ci == null|| pinyin == null) {
			return ret;
		}
		ReturnState state;
		// Tries each full-pinyin form of the contact in turn; the first match highlights the
		// contact's name and adds one row.
		ArrayList<String> quanPin = 
			SearchEnv.tools.pinyinToList(
				SearchEnv.tools.stringToArray(ci.bc.quanPin));
		int len = quanPin.size();
		String quanpinString;
		for (int i = 0; i < len; i++) {
			quanpinString = quanPin.get(i);
			state =
				SearchEnv.tools.magicMatch(quanpinString,pinyin);
			if (state.isMatch) {
				String hlname = 
					SearchEnv.tools.highlightHandler(
						ci.bc.name,state);
				ret = handleNumberToList(rl,ci,hlname);
				break;
			}
		}
		return ret;
	}

	private static int handleDialerNumber(ResultList rl, ContactInfo ci, String dialerNumber){
		int ret = -1;
		if (ci == null || rl == null || dialerNumber == null) {
			return ret;
		}
		ReturnState state;
		// Candidates come from ci.bc.phone and are matched against the typed digits; the first
		// match decides the result.
		ArrayList<String> dialerList = 
			SearchEnv.tools.pinyinToList(
				SearchEnv.tools.stringToArray(ci.bc.phone));
		if (dialerList != null) {
			int len = dialerList.size();
			String dialerString;
			for (int i = 0; i < len; i++) {
				dialerString = dialerList.get(i);
				state = 
					SearchEnv.tools.magicMatch(dialerString,dialerNumber);
				if (state.isMatch) {
					// the first match decides: a partial match must start at position 1
					if (ci.bc.name.trim().length() != state.len && 
							state.matchPosition[0] != 1) {
						// Returning -1 here lets searchStrategy fall through to the pinyin matcher
						// without trying later candidates.
						return ret;
					}
					String hlname = 
						SearchEnv.tools.highlightHandler(
							ci.bc.name,state);
					ret = handleNumberToList(rl,ci,hlname);
					break;
				}
			}
		}
		return ret;
	}

	private static int handleName(ResultList rl, ContactInfo ci, String name){
		int ret = -1;
		// A blank query never matches by name, while the other matchers only reject null.
		if (ci == null || rl == null || name == null || "".equals(name.trim())) {
			return ret;
		}
		ReturnState state = null;
		state = 
			SearchEnv.tools.nameMatch(ci.bc.name,name);
		if (state.isMatch) {
			String hlname = 
				SearchEnv.tools.highlightHandler(
					ci.bc.name,state);
			ret = handleNumberToList(rl,ci,hlname);
		}
		return ret;
	}

	private static int handleNumberList(ResultList rl, ContactInfo ci, String number){
		int ret = -1;
		if (rl == null || ci == null || number == null) {
			return ret;
		}
		// Every matching number adds its own row, so one contact can produce several adjacent
		// rows; countContacts and searchResultList merge them back into one contact.
		int len = ci.nl.getLength();
		ReturnState state = null;
		String hlNumber;
		for (int i = 0; i < len; i++) {
			state = SearchEnv.tools.magicMatch(
					ci.nl.getNumberByIndex(i),number);
			if (state.isMatch) {
				hlNumber = SearchEnv.tools.highlightNumber(
						ci.nl.getNumberByIndex(i),state);
				rl.addResultToList(ci.bc.name,hlNumber,
						ci.nl.getNumberByIndex(i),ci);
				ret = 0;
			}
		}
		// The VPN number is tried only when none of the regular numbers matched.
		if (ret != 0) {
			state = SearchEnv.tools.magicMatch(
				ci.vi.vpnNumber,number);
			if (state.isMatch) {
				hlNumber = SearchEnv.tools.highlightNumber(
					ci.vi.vpnNumber,state);
				rl.addResultToList(ci.bc.name,hlNumber,
					ci.vi.vpnNumber,ci);
				ret = 0;
			}
		}
		return ret;
	}

	public int searchAllContactInfo(int type) {
		// Clears this type's cached searches first, then stores one row per contact, with no
		// highlight or number, under "ALL_CONTACT_INFO".
		destroyManagerList(type);
		ResultList resultList = new ResultList();
		ContactList contactList = selectContactList(type);
		ResultManagerList managerList = selectManagerList(type);
		ContactInfo ci = null;
		final int len = contactList.list.size();
		for (int i = 0; i < len; i ++) {
			ci = contactList.list.get(i);
			resultList.addResultToList(null, null, null, ci);
		}
		return managerList.addResultListToManagerList(resultList,
				"ALL_CONTACT_INFO",0);
	}
	public int closeSearch(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		// Drops one cached entry; the result is 0 whether or not the id existed.
		managerList.destroyResultListById(id);
		return 0;
	}
	public void destroyManagerList(int type) {
		ResultManagerList managerList = selectManagerList(type);
		ResultList allContactInfoList = selectAllResultList(type);
		// Clears every cached entry of this type along with its all-contacts result list; the
		// contacts stay.
		managerList.list.clear();
		allContactInfoList.destroyResultList();
	}
	public void display(String string,int type) {
		// Uses the same prefix lookup as search, so it prints the entry of the longest cached
		// prefix of string, or nothing if there is none.
		int searchId = getIndexBySearchString(string.toLowerCase(),type);
		ResultManagerList managerList = selectManagerList(type);
		ResultManagerInfo temp = managerList.getManagerInfoById(searchId);
		if (temp != null) {
			for (ResultInfo s : temp.resultList.list) {
				System.out.println(s.toString());
			}
		}
	}
	public void displayByID(int id,int type) {
		ResultManagerList managerList = selectManagerList(type);
		// Prints the rows of the entry with this id exactly, or nothing if there is none.
		ResultManagerInfo temp = managerList.getManagerInfoById(id);
		if (temp != null) {
			for (ResultInfo s : temp.resultList.list) {
				System.out.println(s.toString());
			}
		}
	}
	public ArrayList<String> getAllPhones() {
		ArrayList<String> phonesList = new ArrayList<String>();
		// Reads only the type 0 list, taking one mobile per contact and skipping contacts whose
		// mobile is null.
		int len = cl.list.size();
		String mobile;
		for (int i = 0; i < len; i++) {
			mobile = cl.list.get(i).nl.getMobile();
			if (mobile != null) {
				phonesList.add(mobile);
			}
		}
		return phonesList;
	}

	public static void main(String[] args) {
	}
}
