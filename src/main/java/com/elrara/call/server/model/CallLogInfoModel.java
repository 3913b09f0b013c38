/*
 * Holds calleee164, fee, holdtime, starttime and stoptime as plain strings, with no parsing or
 * range checks, so any numeric or time handling is left to the caller. Each field is null until
 * its setter runs. ErrorParse.getInfo creates an empty instance for request id 3 when a reply
 * cannot be parsed.
 */
package com.elrara.call.server.model;

public class CallLogInfoModel extends BaseInfoModel {

    private String calleee164;
    private String fee;
    private String holdtime;
    private String starttime;
    private String stoptime;

    public String getCalleee164() {
        return calleee164;
    }

    public void setCalleee164(String calleee164) {
        this.calleee164 = calleee164;
    }

    public String getFee() {
        return fee;
    }

    public void setFee(String fee) {
        this.fee = fee;
    }

    public String getHoldtime() {
        return holdtime;
    }

    public void setHoldtime(String holdtime) {
        this.holdtime = holdtime;
    }

    public String getStarttime() {
        return starttime;
    }

    public void setStarttime(String starttime) {
        this.starttime = starttime;
    }

    public String getStoptime() {
        return stoptime;
    }

    public void setStoptime(String stoptime) {
        this.stoptime = stoptime;
    }
}
