/*
 * Stand-in for the AMap 3D map SDK's Marker (com.amap.api.maps.model), which is not served: a
 * marker the stand-in map holds, as its options gave it.
 */
package com.amap.api.maps.model;

/**
 * A marker on the map; made by AMap.addMarker.
 */
public class Marker {

    private final MarkerOptions mOptions;

    public Marker(MarkerOptions options) {
        mOptions = options;
    }

    public LatLng getPosition() {
        return mOptions.getPosition();
    }

    public String getTitle() {
        return mOptions.getTitle();
    }

    public BitmapDescriptor getIcon() {
        return mOptions.getIcon();
    }
}
