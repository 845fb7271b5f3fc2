/*
 * Stand-in for the AMap location SDK's AMapLocationListener (com.amap.api.location), which is not
 * served: an Android LocationListener that is also told AMap fixes.
 */
package com.amap.api.location;

import android.location.LocationListener;

/**
 * Receives fixes from {@link LocationManagerProxy}.
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
