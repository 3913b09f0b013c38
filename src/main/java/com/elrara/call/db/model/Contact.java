/*
 * Serializable contact record holding a name, spellings derived from it, a digit string for
 * search, and display flags. The two-argument constructor and setBaseContact fill quanPin, jianPin
 * and phone from the name through SearchEnv. compareTo orders by frequency against either Contact
 * or ContactInfo, and toString joins the non-empty name, phone, match and lookupkey, each followed
 * by a colon.
 */
package com.elrara.call.db.model;

import android.text.TextUtils;

import com.elrara.call.comm.manager.contact.ContactInfo;
import com.elrara.call.comm.manager.contact.utils.SearchEnv;

import java.io.Serializable;

public class Contact implements Serializable, Comparable<Object> {
    /**
     * With an explicit serialVersionUID, stored or transmitted instances stay readable after
     * compatible field changes instead of failing with InvalidClassException.
     */
    private static final long serialVersionUID = 2282429594248431094L;
    public int version = 0;
    public String letter;
    public boolean isChange = false;
    public String phone;
    public String quanPin;
    public String jianPin;
    public String photothumb;
    public String photoId;
    public int whigh;
    public String photourl;
    public String showStr;
    public boolean isShow;
    public boolean isOpen;
    public int position;
    public int id;
    public String code;
    public String match;
    public String lookupkey;
    public int freq;
    public String name;
    public String head;
    public String quanPinnum;
    public int frequency;
    public String nickName;

    public String jianpinnum_search;
    public String quanPinnum_search;

    public String quanPinold;

    /**
     * id of -1 marks a contact with no row; all other fields keep their Java defaults or nulls.
     */
    public Contact() {
        name = null;
        quanPin = null;
        jianPin = null;
        phone = null;
        id = -1;
        frequency = 0;
    }

    public Contact(String name, int row_id) {
        // If name is null or row_id is -1, nothing is set, so id stays 0 rather than the -1 used
        // by the no-argument constructor.
        if (name != null && -1 != row_id) {
            this.name = name;
            this.quanPin = SearchEnv.getFullSpell(this.name);
            this.jianPin = SearchEnv.getFirstSpell(this.quanPin);
            // Here phone is computed from quanPin, while setBaseContact computes it from jianPin,
            // so the two paths can give different phone values for the same name.
            this.phone = SearchEnv.tools.pinyinToNumber(this.quanPin);
            this.id = row_id;
        }
    }

    /**
     * 设置基本信息
     */
    public void setBaseContact(String name, int row_id) {
        // There is no null guard, so name goes straight to SearchEnv.getFullSpell.
        this.name = name;
        this.quanPin = SearchEnv.getFullSpell(this.name);
        this.jianPin = SearchEnv.getFirstSpell(this.quanPin);
        this.phone = SearchEnv.tools.pinyinToNumber(this.jianPin);
        this.id = row_id;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getHead() {
        return head;
    }

    public void setHead(String head) {
        this.head = head;
    }

    public int getWhigh() {
        return whigh;
    }

    public void setWhigh(int whigh) {
        this.whigh = whigh;
    }

    public String getMatch() {
        return match;
    }

    public void setMatch(String match) {
        this.match = match;
    }

    public String getShowStr() {
        return showStr;
    }

    public void setShowStr(String showStr) {
        this.showStr = showStr;
    }

    public boolean isShow() {
        return isShow;
    }

    public void setShow(boolean isShow) {
        this.isShow = isShow;
    }

    public int getFreq() {
        return freq;
    }

    public void setFreq(int freq) {
        this.freq = freq;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    /**
     * Orders by frequency, ascending. The argument must be a Contact or a ContactInfo; any other
     * type throws ClassCastException.
     */
    @Override
    public int compareTo(Object another) {
        // For example, frequency 3 against an argument with frequency 5 returns -1. A null
        // argument fails the instanceof test and then throws NullPointerException on the field
        // read.
        int otherFrequency = another instanceof Contact
                ? ((Contact) another).frequency : ((ContactInfo) another).frequency;
        // Only -1, 0 or 1 is returned; equal frequencies compare as 0, so sorting by this leaves
        // ties unordered by name.
        if (frequency == otherFrequency) {
            return 0;
        } else if (frequency > otherFrequency) {
            return 1;
        } else {
            return -1;
        }
    }

    @Override
    public String toString() {
        // Example: name "Li", phone "54", match null, lookupkey "k" gives "Li:54:k:", with a
        // trailing colon and empty fields skipped.
        StringBuffer mStringBuffer = new StringBuffer();

        if (!TextUtils.isEmpty(name)) {
            mStringBuffer.append(name);
            mStringBuffer.append(":");
        }
        if (!TextUtils.isEmpty(phone)) {
            mStringBuffer.append(phone);
            mStringBuffer.append(":");
        }
        if (!TextUtils.isEmpty(match)) {
            mStringBuffer.append(match);
            mStringBuffer.append(":");
        }
        if (!TextUtils.isEmpty(lookupkey)) {
            mStringBuffer.append(lookupkey);
            mStringBuffer.append(":");
        }
        return mStringBuffer.toString();
    }
}
