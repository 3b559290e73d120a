/*
 * Replacement for xUtils' RequestParams (com.lidroid.xutils, not served): the form fields of an
 * HttpUtils request.
 */
package com.lidroid.xutils.http;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class RequestParams {

    private final StringBuilder body = new StringBuilder();

    /** A null value is sent as an empty one. */
    public void addBodyParameter(String name, String value) {
        try {
            body.append(body.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=')
                    .append(value == null ? "" : URLEncoder.encode(value, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The fields as an application/x-www-form-urlencoded body. */
    public String getFormBody() {
        return body.toString();
    }
}
