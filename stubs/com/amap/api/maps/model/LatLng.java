/*
 * Stand-in for the AMap 3D map SDK's LatLng (com.amap.api.maps.model), which is not served: a
 * latitude and longitude pair in degrees.
 */
package com.amap.api.maps.model;

/**
 * A point on the map; latitude first.
 */
public class LatLng {

    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    @Override
    public String toString() {
        return "lat/lng: (" + latitude + "," + longitude + ")";
    }
}
