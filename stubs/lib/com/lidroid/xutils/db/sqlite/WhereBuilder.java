/*
 * Replacement for xUtils' WhereBuilder (com.lidroid.xutils, not served): a WHERE clause of
 * "column op ?" terms joined by AND; the values go to SQLite as parameters (getArgs).
 */
package com.lidroid.xutils.db.sqlite;

import java.util.ArrayList;
import java.util.List;

public class WhereBuilder {

    private final StringBuilder clause = new StringBuilder();
    private final List<String> args = new ArrayList<String>();

    private WhereBuilder() {
    }

    public static WhereBuilder b(String columnName, String op, Object value) {
        return new WhereBuilder().and(columnName, op, value);
    }

    public WhereBuilder and(String columnName, String op, Object value) {
        if (clause.length() > 0) {
            clause.append(" AND ");
        }
        clause.append(columnName).append(' ').append(op).append(" ?");
        // A null value is bound as the text "null". xUtils turns "= null" into IS NULL instead.
        args.add(String.valueOf(value));
        return this;
    }

    public String[] getArgs() {
        return args.toArray(new String[0]);
    }

    /** The clause without the WHERE keyword. */
    @Override
    public String toString() {
        return clause.toString();
    }
}
