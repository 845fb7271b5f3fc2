/*
 * Stand-in for the AMap 3D map SDK's CameraUpdateFactory (com.amap.api.maps), which is not served:
 * makes the camera moves the app asks for.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

/**
 * Makes {@link CameraUpdate}s.
 */
public final class CameraUpdateFactory {

    private CameraUpdateFactory() {
    }

    public static CameraUpdate zoomTo(float zoom) {
        return new CameraUpdate(null, zoom, 0);
    }

    /** One zoom level closer. */
    public static CameraUpdate zoomIn() {
        return new CameraUpdate(null, Float.NaN, 1);
    }

    /** One zoom level farther. */
    public static CameraUpdate zoomOut() {
        return new CameraUpdate(null, Float.NaN, -1);
    }

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom, 0);
    }
}
