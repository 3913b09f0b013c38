/*
 * Request id 2 result holding areacode, free and location as strings, each null until set.
 */
package com.elrara.call.server.model;

public class TariffInfoModel extends BaseInfoModel {

    private String areacode;
    private String free;
    private String location;

    public String getAreacode() {
        return areacode;
    }

    public void setAreacode(String areacode) {
        this.areacode = areacode;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getFree() {
        return free;
    }

    public void setFree(String free) {
        this.free = free;
    }


}
