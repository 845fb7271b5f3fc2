/*
 * Stand-in for the AMap 3D map SDK's MapView (com.amap.api.maps), which is not served: an empty
 * FrameLayout that holds the stand-in AMap and passes its lifecycle and clicks to it.
 */
package com.amap.api.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * A map view; usable as a tag in layout XML. A click on it is a tap on the map.
 */
public class MapView extends FrameLayout {

    private final AMap mMap = new AMap();

    public MapView(Context context) {
        this(context, (AttributeSet) null);
    }

    public MapView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MapView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
    }

    public MapView(Context context, AMapOptions options) {
        this(context, (AttributeSet) null);
    }

    public AMap getMap() {
        return mMap;
    }

    /**
     * Empty, like every lifecycle call but onDestroy; the SDK's MapView uses these to drive its
     * rendering.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    public void onDestroy() {
        mMap.destroy();
    }

    @Override
    public boolean performClick() {
        super.performClick();
        mMap.performMapClick();
        return true;
    }
}
