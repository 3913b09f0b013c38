/*
 * Pairs one ContactInfo with the highlighted name and number shown for a search hit and the number
 * it was matched from. ResultList builds these nodes and the manager getters read them.
 */
package com.elrara.call.comm.manager.contact.improve;

import com.elrara.call.comm.manager.contact.ContactInfo;

public class ResultInfo {
    public String highLightNumber = null;
    public String highLightName = null;
    public String originalNumber = null;
    public ContactInfo contact = null;

    public String getHighLightNumber () {
        return this.highLightNumber;
    }

    public String getHighLightName () {
        return this.highLightName;
    }

    public String getOriginalNumber () {
        return this.originalNumber;
    }

    public ContactInfo getContactInfo () {
        return contact;
    }

    /**
     * Needs contact and its bc, vi and nl all non-null, since each is dereferenced to append its
     * own text.
     */
    @Override
    public String toString () {
        String ret = "[------------SearchResultInfo------------] \n";
        ret += "[highLightNumber = " + this.highLightNumber + "]\n";
        ret += "[highLightName = " + this.highLightName + "]\n";
        ret += "[OriginalNumber = " + this.originalNumber + "]\n";
        ret += this.contact.bc.toString();
        ret += this.contact.vi.toString();
        ret += this.contact.nl.toString();
        ret += "State: " + this.contact.state + "\n";
        return ret;
    }
}
