/*
 * Stand-in for the AMap 3D map SDK's CameraUpdate (com.amap.api.maps), which is not served: a move
 * of the stand-in map's camera, to a target and/or a zoom level or by a zoom step.
 */
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

/**
 * A camera move; made by {@link CameraUpdateFactory}.
 */
public final class CameraUpdate {

    private final LatLng mTarget;
    private final float mZoom;
    private final float mZoomBy;

    /** A null target keeps the target; a NaN zoom keeps the zoom, then zoomBy is added. */
    CameraUpdate(LatLng target, float zoom, float zoomBy) {
        mTarget = target;
        mZoom = zoom;
        mZoomBy = zoomBy;
    }

    /** The camera after this move is made from the given one. */
    CameraPosition apply(CameraPosition from) {
        LatLng target = mTarget != null ? mTarget : from.target;
        // Unclamped, unlike the SDK map's zoom range: zoomOut from 3 gives 2.
        float zoom = (Float.isNaN(mZoom) ? from.zoom : mZoom) + mZoomBy;
        return new CameraPosition(target, zoom);
    }
}
