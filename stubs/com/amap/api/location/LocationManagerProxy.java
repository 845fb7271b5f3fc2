/*
 * Stand-in for the AMap location SDK's LocationManagerProxy (com.amap.api.location), which is not
 * served: a device that reports the fix the run gives it. On each requestLocationUpdates it posts,
 * on the main looper, one fix to the listener: the newer of Android's last known GPS and network
 * locations (which a Robolectric test sets with ShadowLocationManager.setLastKnownLocation), with
 * the province and city from that Location's extras. With no last known location nothing is
 * reported.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Hands out location fixes to AMapLocationListeners.
 */
public class LocationManagerProxy {

    private final LocationManager mLocationManager;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Map<AMapLocationListener, Runnable> mPending = new HashMap<AMapLocationListener, Runnable>();

    private LocationManagerProxy(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** A new proxy over the context's LocationManager. */
    public static LocationManagerProxy getInstance(Context context) {
        Context app = context.getApplicationContext();
        return new LocationManagerProxy(app != null ? app : context);
    }

    /**
     * Posts one fix to the listener. The provider, minTime and minDistance are accepted for the
     * caller's sake; the fix is read when the post runs.
     */
    public void requestLocationUpdates(String provider, long minTime, float minDistance,
            final AMapLocationListener listener) {
        // One fix per call: the AMap SDK instead keeps reporting at the given interval until
        // removeUpdates, and gets its fixes from its own positioning.
        removeUpdates(listener);
        Runnable report = new Runnable() {
            @Override
            public void run() {
                mPending.remove(listener);
                Location fix = lastKnownFix();
                if (fix != null) {
                    listener.onLocationChanged(new AMapLocation(fix));
                }
            }
        };
        mPending.put(listener, report);
        mHandler.post(report);
    }

    /** Drops the listener's fix if it has not been reported yet. */
    public void removeUpdates(AMapLocationListener listener) {
        Runnable report = mPending.remove(listener);
        if (report != null) {
            mHandler.removeCallbacks(report);
        }
    }

    /** Drops every fix not reported yet. */
    public void destory() {
        for (Runnable report : mPending.values()) {
            mHandler.removeCallbacks(report);
        }
        mPending.clear();
    }

    private Location lastKnownFix() {
        Location gps = lastKnown(LocationManager.GPS_PROVIDER);
        Location network = lastKnown(LocationManager.NETWORK_PROVIDER);
        if (gps == null || (network != null && network.getTime() > gps.getTime())) {
            return network;
        }
        return gps;
    }

    private Location lastKnown(String provider) {
        try {
            return mLocationManager.getLastKnownLocation(provider);
        } catch (SecurityException e) {
            return null;
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
