/*
 * Replacement for xUtils' Selector (com.lidroid.xutils, not served): which columns of a class's
 * table DbUtils.findDbModelAll reads.
 */
package com.lidroid.xutils.db.sqlite;

import com.lidroid.xutils.db.table.TableUtils;

public class Selector {

    private final Class<?> entityType;
    private String[] columns;

    private Selector(Class<?> entityType) {
        this.entityType = entityType;
    }

    public static Selector from(Class<?> entityType) {
        return new Selector(entityType);
    }

    public Selector select(String... columns) {
        this.columns = columns;
        return this;
    }

    public Class<?> getEntityType() {
        return entityType;
    }

    /** The SELECT statement. */
    @Override
    public String toString() {
        String cols = (columns == null || columns.length == 0) ? "*" : String.join(", ", columns);
        return "SELECT " + cols + " FROM " + TableUtils.getTableName(entityType);
    }
}
