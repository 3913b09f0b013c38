/*
 * Describes one cached search: the query string, a find type, the ResultList produced and a cursor
 * into it, plus a search id and a last search id. ResultManagerList assigns searchId after
 * construction and moves the cursor. destroy empties the shared result list and returns the fields
 * to the no-argument defaults.
 */
package com.elrara.call.comm.manager.contact.improve;

import com.elrara.call.comm.utils.LogUtils;

public class ResultManagerInfo {
    public String searchString = null;
    public int findType = 15;
    public int count = 0;
    public ResultList resultList = null;
    public int currentContactIndex = 0;
    public int searchId = -1;
    public int lastSearchId = Integer.MIN_VALUE;

    public ResultManagerInfo() {}

    /**
     * count is a snapshot of resultList's length at construction, whereas getLength reads the live
     * size each time.
     */
    public ResultManagerInfo(ResultList resultList, String searchString, int type) {
        this.count = resultList.getLength();
        this.resultList = resultList;
        this.searchString = searchString;
        this.findType = type;
        this.currentContactIndex = 0;
        this.searchId = -1;
        this.lastSearchId = Integer.MIN_VALUE;
    }

    public int getLength() {
        return resultList.getLength();
    }

    public int getCurrentContactIndex() {
        return this.currentContactIndex;
    }

    public void setCurrentContactIndex(int id) {
        this.currentContactIndex = id;
    }

    public void setLastSearchId(int id) {
        this.lastSearchId = id;
    }

    public void setSearchId(int id) {
        this.searchId = id;
    }

    /**
     * Clears the list inside the ResultList passed to the constructor, so any other holder of that
     * same object sees it emptied too.
     */
    public void destroy() {
        searchString = null;
        findType = 15;
        count = 0;
        resultList.list.clear();
        currentContactIndex = 0;
        searchId = -1;
        lastSearchId = Integer.MIN_VALUE;
    }

    public void display() {
        LogUtils.debug("ResultManagerInfo", "[Search string: " + searchString + "]\n"
                + "[Find type: " + findType +"]\n"
                + "[Count: " + count + "]\n"
                + "[Search ID: " + searchId +"]\n"
                + "[Last Search ID: " + lastSearchId + "]\n");
        LogUtils.debug("ResultManagerInfo", resultList.toString());
    }
}
