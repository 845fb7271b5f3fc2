/*
 * Stand-in for the AMap location SDK's AMapLocation (com.amap.api.location), which is not served: an
 * Android Location that also names its province and city. Both are read from the Location's extras
 * (keys "province" and "city"), so the run that sets the fix also sets them.
 */
package com.amap.api.location;

import android.location.Location;
import android.os.Bundle;

/**
 * A fix with its province and city; null where the extras name none.
 */
public class AMapLocation extends Location {

    /** Extras key of the province name. */
    public static final String EXTRA_PROVINCE = "province";
    /** Extras key of the city name. */
    public static final String EXTRA_CITY = "city";

    private final String mProvince;
    private final String mCity;

    public AMapLocation(Location location) {
        super(location);
        Bundle extras = location.getExtras();
        // The AMap SDK fills province and city from its own address lookup, not from extras.
        mProvince = extras != null ? extras.getString(EXTRA_PROVINCE) : null;
        mCity = extras != null ? extras.getString(EXTRA_CITY) : null;
    }

    public String getProvince() {
        return mProvince;
    }

    public String getCity() {
        return mCity;
    }
}
