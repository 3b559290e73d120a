/*
 * Replacement for xUtils' HttpException (com.lidroid.xutils, not served): a failed HttpUtils
 * request (no connection, or an HTTP status of 300 and above).
 */
package com.lidroid.xutils.exception;

/**
 * No status code is kept here, unlike xUtils' HttpException, which also carries one
 * (getExceptionCode).
 */
public class HttpException extends Exception {

    public HttpException(String message) {
        super(message);
    }

    public HttpException(Throwable cause) {
        super(cause);
    }
}
