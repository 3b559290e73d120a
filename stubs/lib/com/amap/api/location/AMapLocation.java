/*
 * Stand-in for the AMap location service's AMapLocation (com.amap.api.location): an Android
 * Location with the address Geocoder gave and an error (code 0 when there is a fix).
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    private final String address;
    private final AMapLocException exception;

    /** A fix. */
    public AMapLocation(Location location, String address) {
        super(location);
        this.address = address;
        this.exception = new AMapLocException(0, "success");
    }

    /** No fix. */
    public AMapLocation(String provider, AMapLocException exception) {
        super(provider);
        this.address = null;
        this.exception = exception;
    }

    public String getAddress() {
        return address;
    }

    public AMapLocException getAMapException() {
        return exception;
    }
}
