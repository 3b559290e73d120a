/*
 * Extends BaseBean with a tableid and a list of Tablecontent entries. The setter stores the list
 * reference and the getter returns that same list, so callers share one instance.
 */
package com.talderia.tw.bean;

import java.util.List;

public class TableBean extends BaseBean {
    private long tableid;
    private List<Tablecontent> tablecontent;


    public long getTableid() {
        return tableid;
    }

    public void setTableid(long tableid) {
        this.tableid = tableid;
    }


    public List<Tablecontent> getTablecontent() {
        return tablecontent;
    }

    public void setTablecontent(List<Tablecontent> tablecontent) {
        this.tablecontent = tablecontent;
    }
}
