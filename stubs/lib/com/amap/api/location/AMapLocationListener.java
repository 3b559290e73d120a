/*
 * Stand-in for the AMap location service's AMapLocationListener (com.amap.api.location): what
 * LocationManagerProxy delivers a fix to.
 */
package com.amap.api.location;

import android.location.LocationListener;

public interface AMapLocationListener extends LocationListener {
    void onLocationChanged(AMapLocation location);
}
