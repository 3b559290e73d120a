/*
 * Replacement for xUtils' ResponseInfo (com.lidroid.xutils, not served): the body of a
 * successful HttpUtils request.
 */
package com.lidroid.xutils.http;

public class ResponseInfo<T> {

    /**
     * Only the body is kept here, unlike xUtils' ResponseInfo, which also gives the status code
     * and headers.
     */
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
