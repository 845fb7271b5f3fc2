/*
 * Stand-in for the AMap 3D map SDK's BitmapDescriptor (com.amap.api.maps.model), which is not
 * served: a marker icon, kept as the resource id or bitmap it was made from.
 */
package com.amap.api.maps.model;

import android.graphics.Bitmap;

/**
 * A marker icon; made by {@link BitmapDescriptorFactory}.
 */
public class BitmapDescriptor {

    private final int mResourceId;
    private final Bitmap mBitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        mResourceId = resourceId;
        mBitmap = bitmap;
    }

    /** The drawable resource id, or 0 for an icon made from a bitmap. */
    public int getResourceId() {
        return mResourceId;
    }

    /** The bitmap, or null for an icon made from a resource. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
