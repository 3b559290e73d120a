/*
 * Wraps the AMap location proxy for one context. init() gets the proxy, turns GPS on and
 * subscribes the single inner listener, which hands every successful fix to the registered
 * LocationCallback together with this helper, so the callback can stop updates itself. Failed
 * fixes are only logged. If no callback is registered when a fix arrives, the helper stops updates
 * on its own. uninit() unsubscribes, destroys and drops the proxy, and a second call does nothing
 * because of the null check.
 */
package com.talderia.tw.utils;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;

public class LocationHelper {

    private static final String TAG = "SalesLocationHelper";
    /**
     * Null before init() and after uninit(); uninit() uses this to tell whether updates are
     * running.
     */
    private LocationManagerProxy mGdLocManager;

    private Context mContext;
    private LocationCallback mCallback;

    private GdLocationListener mGdListener = new GdLocationListener();

    public LocationHelper(Context ctx) {
        mContext = ctx;
    }

    public void setListener(LocationCallback callback) {
        this.mCallback = callback;
    }

    public LocationCallback getListener() {
        return mCallback;
    }

    public interface LocationCallback {
        void onLocation(final AMapLocation location, LocationHelper handle);
    }

    public void init() {
        initGdLocation();
    }

    private void initGdLocation() {
        Log.d(TAG, "initGdLocation");
        mGdLocManager = LocationManagerProxy.getInstance(mContext);
        mGdLocManager.setGpsEnable(true);
        // 10000 and 10 are passed as the proxy's minimum time in milliseconds and minimum distance
        // in metres between updates delivered to mGdListener.
        mGdLocManager.requestLocationData(
                "lbs", 10000, 10, mGdListener);
    }

    public final void uninit() {
        Log.d(TAG, "UninitLocation listener");
        if (mGdLocManager != null) {
            mGdLocManager.removeUpdates(mGdListener);
            mGdLocManager.destroy();
            mGdLocManager = null;
        }
    }

    private class GdLocationListener implements AMapLocationListener {
        public GdLocationListener() {
            super();
        }

        @Override
        public void onLocationChanged(AMapLocation amapLocation) {
            // Only error code 0 counts as a fix; a null location or a non-zero code goes to the
            // log branch, and the callback is not called.
            if (amapLocation != null && amapLocation.getAMapException().getErrorCode() == 0) {
                if (mCallback == null) {
                    // Stops updates, so a callback set later receives nothing until init() is
                    // called again.
                    uninit();
                } else if (mCallback != null) {
                    mCallback.onLocation(amapLocation, LocationHelper.this);
                }
            } else {
                Log.d(TAG, "GD Loc:onLocationChanged, location fail.");
                if (amapLocation == null) {
                    Log.d(TAG, "GD Loc:AMapLocation == null");
                } else {
                    Log.d(TAG, "GD Loc:err=" + amapLocation.getAMapException().getErrorCode());
                }
            }

        }

        @Override
        public void onLocationChanged(Location location) {

        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        @Override
        public void onProviderEnabled(String provider) {

        }

        @Override
        public void onProviderDisabled(String provider) {

        }

    }
}
