/*
 * Request id 7 result carrying a single checknum string, null until set.
 */
package com.elrara.call.server.model;

public class CheckNumInfoModel extends BaseInfoModel {

    private String checknum;

    public String getChecknum() {
        return checknum;
    }

    public void setChecknum(String checknum) {
        this.checknum = checknum;
    }
}
