/*
 * Request id 18 result holding url, version, verycode, companyUrl, shangcheng and youxi. Each
 * setter only assigns its field. The three setters that take a Context also only assign their
 * field and do nothing else with it.
 */
package com.elrara.call.server.model;

import android.content.Context;

public class SettingInfoModel extends BaseInfoModel {

    private String url;
    private String version;
    /**
     * Unlike the string fields, which start null, this int reads 0 until setVerycode runs.
     */
    private int verycode;
    private String companyUrl;
    private String shangcheng;
    private String youxi;

    public int getVerycode() {
        return verycode;
    }

    public void setVerycode(int verycode) {
        this.verycode = verycode;
    }

    public String getCompanyUrl() {
        return companyUrl;
    }

    public void setCompanyUrl(Context mContext, String companyUrl) {
        this.companyUrl = companyUrl;
    }

    public void setShangcheng(Context mContext, String shangcheng) {
        this.shangcheng = shangcheng;
    }

    public void setYouxi(Context mContext, String youxi) {
        this.youxi = youxi;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
