/*
 * Replacement for xUtils' DbException (com.lidroid.xutils, not served): a failed DbUtils call.
 */
package com.lidroid.xutils.exception;

public class DbException extends Exception {

    public DbException(Throwable cause) {
        super(cause);
    }
}
