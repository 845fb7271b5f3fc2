/*
 * Stand-in for the AMap 3D map SDK's BitmapDescriptorFactory (com.amap.api.maps.model), which is
 * not served: makes marker icons from a drawable resource or a bitmap.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * Makes {@link BitmapDescriptor}s.
 */
public final class BitmapDescriptorFactory {

    private BitmapDescriptorFactory() {
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId, null);
    }

    public static BitmapDescriptor fromBitmap(Bitmap bitmap) {
        return new BitmapDescriptor(0, bitmap);
    }
}
