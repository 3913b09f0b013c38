/*
 * Stores ResultManagerInfo entries, one per search, and exposes each search's current result by
 * search id. addResultListToManagerList wraps a ResultList and hands out the id, and moveTo sets
 * that entry's cursor. Each per-field getter looks the id up, fetches the ResultInfo at the cursor
 * and reads one field of it or of its contact. Every getter falls back to null, -1 or false when
 * the id is unknown or the cursor lies outside the result list, so moveTo has to come before reads
 * that expect a different result.
 */
package com.elrara.call.comm.manager.contact.improve;

import java.util.ArrayList;

/**
 * Registry of cached searches addressed by search id. The per-result getters read the entry at
 * that search's current contact index.
 */
public class ResultManagerList {
    public ArrayList<ResultManagerInfo> list = new ArrayList<ResultManagerInfo>();
    private int nextSearchId = 0;

    public static final int CREATE_RESULT_LIST_FAIL       = -2; //创建结果列表失败
    public static final int RESULT_LIST_TAIL              = -3; //结果列表尾部

    public static final int RET_SEARCH_RESULT_FAIL         = -1;    //查询联系人失败
    public static final int RET_SEARCH_RESULT_REACH_END_OK = 0;     //Search Reach End OK,到达了查询的末尾
    public static final int RET_SEARCH_RESULT_NOT_REACH_END_OK = 1; //Search ok ,没有到查询的末尾
    public static final int RET_SEARCH_RESULT_OK  = 2;              //Search ok
    public static final int RET_SEARCH_REACH_END_NOT_OK = 3; //到达了查询的末尾，但是查询无结果

    /**
     * Resetting nextSearchId lets ids start again at 0, so ids that callers held from before may
     * then name new searches.
     */
    public void destroyList () {
        this.list.clear();
        this.nextSearchId = 0;
    }

    public int getLength () {
        return this.list.size();
    }

    public int addResultListToManagerList (ResultList resultList, String searchString, int type) {
        ResultManagerInfo node = new ResultManagerInfo(resultList, searchString, type);
        list.add(node);
        // Ids come from a counter and are not reused until destroyList. The first search
        // gets 0.
        node.setSearchId(nextSearchId++);
        return node.searchId;
    }

    /**
     * Returns null when no entry matches, and every id-based method below passes that null on as
     * its failure value.
     */
    public ResultManagerInfo getManagerInfoById (int id) {
        ResultManagerInfo ret = null;

        // id is matched against each entry's stored searchId.
        for (ResultManagerInfo info : list) {
            if (info.searchId == id) {
                ret = info;
                break;
            }
        }

        return ret;
    }

    /**
     * An entry matches only when its searchString equals the argument lowercased, and the first
     * such entry is returned.
     */
    public ResultManagerInfo getManagerInfoByString (String string) {
        ResultManagerInfo ret = null;
        int len = list.size();

        for (int i = 0; i < len; ++ i) {
            if (list.get(i).searchString.equals(string.toLowerCase())) {
                ret = list.get(i);
                break;
            }
        }

        return ret;
    }

    /**
     * Returns the live result count, or -1 for an unknown id, which lets callers tell a missing
     * search apart from an empty one that returns 0.
     */
    public int getCount (int id) {
        int ret = -1;

        ResultManagerInfo temp = getManagerInfoById(id);
        if (temp != null) {
            ret = temp.getLength();
        }

        return ret;
    }

    /**
     * The index is checked only for being non-negative, not against the result count. Moving to 5
     * on a three-result search returns 0, after which the getters find no entry and yield their
     * failure values. A negative id or index, or an unknown id, gives -1.
     */
    public int moveTo (int id, int index) {
        int ret = -1;
        if (index >= 0 && id >= 0) {
            ResultManagerInfo temp = getManagerInfoById(id);
            if (temp != null) {
                temp.setCurrentContactIndex(index);
                ret = 0;
            }
        }
        return ret;
    }

    /**
     * Reads bc.name of the contact under the cursor, unlike getvContactName, which reads the
     * VwInfo name.
     */
    public String getContactName (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;

        String ret = null;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                ret = currentInfo.contact.bc.name;
            }
        }
        return ret;
    }

    /**
     * Targets the entry found by string rather than by id, and does nothing when none matches.
     */
    public void setLastSearchIdToCurrentList (String string, int lastSearchId) {
        ResultManagerInfo managerInfo = getManagerInfoByString(string);

        if (managerInfo != null) {
            managerInfo.lastSearchId = lastSearchId;
        }
    }

    /**
     * Empties the entry's result list before removing the entry; returns 0 on success and -1 for
     * an unknown id.
     */
    public int destroyResultListById (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        int ret = -1;
        if (temp != null) {
            temp.destroy();
            list.remove(temp);
            ret = 0;
        }
        return ret;
    }

    /**
     * Returns the highlighted name stored when the result was added, which is kept apart from the
     * contact's own name.
     */
    public String getHighLightName (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        String ret = null;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                ret = currentInfo.highLightName;
            }
        }
        return ret;
    }

    /**
     * Returns the contact's first number from its number list, not the highlighted number stored
     * on the result.
     */
    public String getNumber (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        String ret = null;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                ret = currentInfo.contact.nl.getNumberByIndex(0);
            }
        }
        return ret;
    }

    public String getHighLightNumber (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        String ret = null;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                ret = currentInfo.highLightNumber;
            }
        }
        return ret;
    }

    /**
     * All numbers come from the contact's number list; null means no entry, or no result at the
     * cursor.
     */
    public String[] getAllNumber (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        String[] ret = null;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                ret = currentInfo.contact.nl.getAllNumbers();
            }
        }
        return ret;
    }

    /**
     * The raw id is the contact's bc.id, the same id that searchByRawIdArray matches on.
     */
    public int getRawId (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        int ret = -1;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                ret = currentInfo.contact.bc.id;
            }
        }
        return ret;
    }

    /**
     * True whenever the contact has a VwInfo with a non-null vpnNumber; no comparison with another
     * VPN number is made here.
     */
    public boolean getIsSameVpn (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        boolean ret = false;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                if (currentInfo.contact.vi != null && currentInfo.contact.vi.vpnNumber != null) {
                    ret = true;
                }
            }
        }
        return ret;
    }

    public String getVsignatureStr (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        String ret = null;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                if (currentInfo.contact.vi != null && currentInfo.contact.vi.signature != null) {
                    ret = currentInfo.contact.vi.signature;
                }
            }
        }
        return ret;
    }

    /**
     * -1 covers both a missing entry and a VwInfo whose photoId is still the unset -1 default.
     */
    public int getPhotoId (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        int ret = -1;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                if (currentInfo.contact.vi != null && -1 != currentInfo.contact.vi.photoId) {
                    ret = currentInfo.contact.vi.photoId;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the same vpnNumber field that getIsSameVpn tests.
     */
    public String getShortNum (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        String ret = null;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                if (currentInfo.contact.vi != null && currentInfo.contact.vi.vpnNumber != null) {
                    ret = currentInfo.contact.vi.vpnNumber;
                }
            }
        }
        return ret;
    }

    public String getvContactName (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        String ret = null;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                if (currentInfo.contact.vi != null && currentInfo.contact.vi.name != null) {
                    ret = currentInfo.contact.vi.name;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the VwInfo phone number, which was normalised by formatPhoneNumber when it was set.
     * This differs from the number-list entry that getNumber returns.
     */
    public String getvNumber (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        String ret = null;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                if (currentInfo.contact.vi != null && currentInfo.contact.vi.phoneNumber != null) {
                    ret = currentInfo.contact.vi.phoneNumber;
                }
            }
        }
        return ret;
    }

    /**
     * The byte -1 signals a missing entry or no result at the cursor; otherwise the contact's
     * state is returned as it is.
     */
    public byte getUserState (int id) {
        ResultManagerInfo temp = getManagerInfoById(id);
        ResultInfo currentInfo = null;
        byte ret = -1;
        if (temp != null) {
            currentInfo = temp.resultList.getResultInfoByIndex(temp.getCurrentContactIndex());
            if (currentInfo != null) {
                ret = currentInfo.contact.state;
            }
        }
        return ret;
    }

    public static void main(String arg[]) {
    }
}
