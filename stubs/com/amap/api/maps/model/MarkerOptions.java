/*
 * Stand-in for the AMap 3D map SDK's MarkerOptions (com.amap.api.maps.model), which is not served:
 * the position, title and icon of a marker to add.
 */
package com.amap.api.maps.model;

/**
 * Describes a marker for AMap.addMarker; each setter returns this.
 */
public class MarkerOptions {

    private LatLng mPosition;
    private String mTitle;
    private BitmapDescriptor mIcon;

    public MarkerOptions position(LatLng position) {
        mPosition = position;
        return this;
    }

    public MarkerOptions title(String title) {
        mTitle = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        mIcon = icon;
        return this;
    }

    /** Accepted for the caller's sake; the stand-in map draws nothing. */
    public MarkerOptions anchor(float u, float v) {
        return this;
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }
}
