/*
 * Request id 17 result holding one othermoney string, null until set.
 */
package com.elrara.call.server.model;

public class MemberShareInfoModel extends BaseInfoModel {

    private String othermoney;

    public String getOthermoney() {
        return othermoney;
    }

    public void setOthermoney(String othermoney) {
        this.othermoney = othermoney;
    }
}
