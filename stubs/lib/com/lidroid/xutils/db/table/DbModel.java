/*
 * Replacement for xUtils' DbModel (com.lidroid.xutils, not served): one row of a
 * DbUtils.findDbModelAll query, by column name.
 */
package com.lidroid.xutils.db.table;

import java.util.HashMap;

public class DbModel {

    private final HashMap<String, String> values = new HashMap<String, String>();

    public void add(String columnName, String value) {
        values.put(columnName, value);
    }

    public long getLong(String columnName) {
        return Long.valueOf(values.get(columnName));
    }
}
