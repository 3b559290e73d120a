/*
 * Plain holder that pairs a tableid with a col_id. It does not implement Serializable, and both
 * fields are zero until set.
 */
package com.talderia.tw.bean;

public class RefrenceTable {
    private long tableid;
    private int col_id;

    public long getTableid() {
        return tableid;
    }

    public void setTableid(long tableid) {
        this.tableid = tableid;
    }

    public int getCol_id() {
        return col_id;
    }

    public void setCol_id(int col_id) {
        this.col_id = col_id;
    }
}
