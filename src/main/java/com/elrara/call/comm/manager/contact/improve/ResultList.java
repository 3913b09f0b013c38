/*
 * Collects ResultInfo hits in insertion order and builds them from a ContactList in one of two
 * ways: by taking the first count contacts, or by picking contacts whose bc.id appears in a raw id
 * array. Two counters are kept alongside, currentResultListIndex and currentContactListIndex. The
 * count search sets the second, and destroyResultList zeroes both together with the list.
 */
package com.elrara.call.comm.manager.contact.improve;

import com.elrara.call.comm.manager.contact.ContactInfo;
import com.elrara.call.comm.manager.contact.ContactList;
import com.elrara.call.comm.manager.contact.utils.SearchEnv;

import java.util.ArrayList;

public class ResultList {
    private int currentResultListIndex = 0;
    private int currentContactListIndex = 0;
    public ArrayList<ResultInfo> list = new ArrayList<ResultInfo>();

    public ResultList () {
        this.currentResultListIndex = 0;
        this.currentContactListIndex = 0;
    }

    public int getCurrentResultListIndex () {
        return this.currentResultListIndex;
    }

    public int getCurrentContactListIndex () {
        return this.currentContactListIndex;
    }

    public void setCurrentResultListIndex (int index) {
        this.currentResultListIndex = index;
    }

    public void setCurrentContactListIndex (int index) {
        this.currentContactListIndex = index;
    }

    public int getResultListIndex (ResultInfo node) {
        int ret = -1;
        if (node != null) {
            ret = list.indexOf(node);
        }
        return ret;
    }

    public void destroyResultList () {
        if (this.list != null) {
            this.list.clear();
            this.currentResultListIndex = 0;
            this.currentContactListIndex = 0;
        }
    }

    /**
     * Each call creates a new node, so indexOf locates it at the end; after two adds on an empty
     * list this returns 1.
     */
    public int addResultToList (String hlName, String hlNumber, String oriNumber, ContactInfo contactInfo) {
        ResultInfo node = new ResultInfo();
        node.highLightName = hlName;
        node.highLightNumber = hlNumber;
        node.originalNumber = oriNumber;
        node.contact = contactInfo;
        list.add(node);
        return list.indexOf(node);
    }

    public int getLength () {
        return list.size();
    }

    /**
     * Returns null rather than throwing for any index outside 0 to length minus one.
     */
    public ResultInfo getResultInfoByIndex (int index) {
        ResultInfo ret = null;

        if (index >= 0 && index < getLength()) {
            ret = list.get(index);
        }

        return ret;
    }

    /**
     * Copies the first min(count, contact list size) contacts, using each contact's first number
     * as both the highlighted and the original number. With count 10 and 4 contacts it yields 4
     * results and stores 4 as the contact index. A null list or a negative count gives null.
     */
    public static ResultList searchAllContactInfo (ContactList contactList, int count) {
        ResultList ret = new ResultList();
        int len = count;

        if (contactList != null && count > contactList.list.size()) {
            len = contactList.list.size();
        }

        if (contactList == null || ret == null || count < 0) {
            ret = null;
        } else {
            for (int i = 0; i < len; ++ i) {
                ContactInfo ci = contactList.list.get(i);
                ret.addResultToList(ci.bc.name, ci.nl.getNumberByIndex(0), ci.nl.getNumberByIndex(0), ci);
            }
            ret.setCurrentContactListIndex(len);
        }

        return ret;
    }

    /**
     * Results follow contact-list order, not the order of rawIdArr. A null list, a null array or
     * an empty array gives null, while a null from arrayToList leaves an empty result list.
     */
    public static ResultList searchByRawIdArray (ContactList contactList, int[] rawIdArr) {
        ResultList ret = new ResultList();

        if (contactList == null || ret == null || rawIdArr == null || rawIdArr.length == 0) {
            ret = null;
        } else {
            ArrayList<Integer> temp = SearchEnv.tools.arrayToList(rawIdArr);
            if (temp != null) {
                int len = contactList.list.size();
                for (int i = 0; i < len;  ++ i) {
                    ContactInfo ci = contactList.list.get(i);
                    int arrayLen = temp.size();

                    for (int j = 0; j < arrayLen; ++j) {
                        if (ci.bc.id == temp.get(j).intValue()) {
                            ret.addResultToList(ci.bc.name, ci.nl.getNumberByIndex(0), ci.nl.getNumberByIndex(0), ci);
                            // Removing the matched id shortens the id list scanned for later
                            // contacts.
                            temp.remove(j);
                            arrayLen = temp.size();
                        }
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Rejects a null contact, one with a null bc.name, or one with no numbers before scanning.
     * Otherwise it reports whether any node's contact is equal to ci under ContactInfo.equals.
     */
    public boolean contains(ContactInfo ci) {
        boolean ret = false;

        if (ci == null || ci.bc.name == null || ci.nl.getLength() == 0) {
            ret = false;
        } else {
            for (ResultInfo node : this.list) {
                if (ci.equals(node.contact)) {
                    ret = true;
                    break;
                }
            }
        }

        return ret;
    }
}
