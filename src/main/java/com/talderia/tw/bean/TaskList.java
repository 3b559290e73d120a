/*
 * Extends BaseBean with a ver number, a list of TaskContent entries in tdata and a list of Long
 * values in full_list. ver starts at zero and both lists start as null.
 */
package com.talderia.tw.bean;

import java.util.List;

public class TaskList extends BaseBean {
    private long ver;
    private List<TaskContent> tdata;
    private List<Long> full_list;

    public List<TaskContent> getTdata() {
        return tdata;
    }

    public void setTdata(List<TaskContent> tdata) {
        this.tdata = tdata;
    }

    public List<Long> getFull_list() {
        return full_list;
    }

    public void setFull_list(List<Long> full_list) {
        this.full_list = full_list;
    }

    public long getVer() {
        return ver;
    }

    public void setVer(long ver) {
        this.ver = ver;
    }
}
