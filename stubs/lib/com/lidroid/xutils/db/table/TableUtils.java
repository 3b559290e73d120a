/*
 * Replacement for xUtils' TableUtils (com.lidroid.xutils, not served): the table name DbUtils
 * gives a class.
 */
package com.lidroid.xutils.db.table;

public class TableUtils {

    private TableUtils() {
    }

    /** The class's full name with dots as underscores, e.g. com_talderia_tw_model_Customer. */
    public static String getTableName(Class<?> entityType) {
        return entityType.getName().replace('.', '_');
    }
}
