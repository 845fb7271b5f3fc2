/*
 * Stand-in for the AMap 3D map SDK's CameraPosition (com.amap.api.maps.model), which is not served:
 * where the stand-in map looks, a target and a zoom level.
 */
package com.amap.api.maps.model;

/**
 * The camera of a map: the point at the centre and the zoom level.
 */
public class CameraPosition {

    public final LatLng target;
    /**
     * No tilt or bearing, unlike the SDK's CameraPosition.
     */
    public final float zoom;

    public CameraPosition(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public String toString() {
        return "target: " + target + ", zoom: " + zoom;
    }
}
