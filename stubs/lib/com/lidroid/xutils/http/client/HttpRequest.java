/*
 * Replacement for xUtils' HttpRequest (com.lidroid.xutils, not served): only the method names
 * HttpUtils.send takes.
 */
package com.lidroid.xutils.http.client;

public class HttpRequest {

    public enum HttpMethod {
        /**
         * Only POST exists here, while xUtils' HttpMethod also has GET, PUT, DELETE and other HTTP
         * methods.
         */
        POST
    }
}
