/*
 * Holds one contact's phone number, VPN number, name, signature and photo id in public fields,
 * where null strings and a photoId of -1 mean unset. The five-argument constructor and setVwInfo
 * both pass the phone through SearchEnv.tools.formatPhoneNumber and store the rest as given.
 * clearVwInfo puts every field back to the no-argument defaults.
 */
package com.elrara.call.comm.manager.contact;

import com.elrara.call.comm.manager.contact.utils.SearchEnv;

public class VwInfo {
    public String phoneNumber = null;     //手机号
    public String vpnNumber = null;      //虚拟号
    public String name = null;
    public String signature = null;
    public int photoId = -1;

    public VwInfo () {
    }

    /**
     * Only the phone is normalised; the VPN number is kept exactly as passed.
     */
    public VwInfo (String phone, String vpn_number, String name, String signature, int photoId) {
        this.phoneNumber = SearchEnv.tools.formatPhoneNumber(phone);
        this.vpnNumber = vpn_number;
        this.name = name;
        this.signature = signature;
        this.photoId = photoId;
    }

    public void setVwInfo (String phone, String vpn_number, String name, String signature, int photoId) {
        this.phoneNumber = SearchEnv.tools.formatPhoneNumber(phone);
        this.vpnNumber = vpn_number;
        this.name = name;
        this.signature = signature;
        this.photoId = photoId;
    }
    public void clearVwInfo () {
        this.phoneNumber = null;
        this.vpnNumber = null;
        this.name = null;
        this.signature = null;
        this.photoId = -1;
    }

    public String getNumber () {
        return this.phoneNumber;
    }

    public String getVpnNumber () {
        return this.vpnNumber;
    }

    public String getName () {
        return this.name;
    }

    public String getSignature () {
        return this.signature;
    }

    public int getPhotoId() {
        return this.photoId;
    }

    /**
     * Yields an empty string when phoneNumber is null, even if other fields are set, so callers
     * that concatenate it add nothing for such a record.
     */
    @Override
    public String toString () {
        String ret = "";
        if (this.phoneNumber != null) {
            ret = ret + "[VI:[PhoneNumber = " + this.phoneNumber + ", vpn_number = " + this.vpnNumber + ", name = " + this.name + ", signature = " + this.signature + ", photoId = " + this.photoId +"]\n";
        }
        return ret;
    }

}
