/*
 * Stand-in for the AMap location service's LocationManagerProxy (com.amap.api.location), over
 * Android's LocationManager and Geocoder: a request delivers, on the main looper, the newest last
 * known fix of any provider with its Geocoder address (its coordinates where Geocoder has none),
 * or, when there is no fix, an AMapLocation whose error code is 1. No updates follow.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.util.List;

public class LocationManagerProxy {

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private LocationManagerProxy(Context context) {
        this.context = context;
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context.getApplicationContext());
    }

    /** Every provider is read anyway. */
    public void setGpsEnable(boolean enable) {
    }

    /**
     * minTime and minDistance are ignored, and each call posts exactly one callback. AMap's proxy
     * keeps sending fixes every minTime milliseconds unless minTime is -1, which asks for a single
     * fix.
     */
    public void requestLocationData(final String provider, long minTime, float minDistance,
                                    final AMapLocationListener listener) {
        handler.postAtTime(new Runnable() {
            @Override
            public void run() {
                listener.onLocationChanged(locate(provider));
            }
        }, listener, SystemClock.uptimeMillis());
    }

    public void removeUpdates(AMapLocationListener listener) {
        handler.removeCallbacksAndMessages(listener);
    }

    public void destroy() {
        handler.removeCallbacksAndMessages(null);
    }

    private AMapLocation locate(String provider) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location best = null;
        for (String p : lm.getAllProviders()) {
            try {
                Location l = lm.getLastKnownLocation(p);
                if (l != null && (best == null || l.getTime() > best.getTime())) {
                    best = l;
                }
            } catch (SecurityException e) {
                // without the permission a provider has no fix
            }
        }
        if (best == null) {
            return new AMapLocation(provider, new AMapLocException(1, "定位失败"));
        }
        return new AMapLocation(best, address(best));
    }

    private String address(Location l) {
        try {
            List<Address> list = new Geocoder(context).getFromLocation(l.getLatitude(), l.getLongitude(), 1);
            if (list == null || list.isEmpty()) {
                // no geocoder data on this device: the coordinates stand for the address
                return l.getLatitude() + "," + l.getLongitude();
            }
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i <= list.get(0).getMaxAddressLineIndex(); i++) {
                sb.append(list.get(0).getAddressLine(i));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
