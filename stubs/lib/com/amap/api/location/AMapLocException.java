/*
 * Stand-in for the AMap location service's location error (com.amap.api.location): error code 0
 * is a fix, any other code none.
 */
package com.amap.api.location;

public class AMapLocException extends Exception {

    private final int errorCode;

    public AMapLocException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
