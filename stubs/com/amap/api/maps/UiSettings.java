/*
 * Stand-in for the AMap 3D map SDK's UiSettings (com.amap.api.maps), which is not served: the map
 * controls and gestures; the stand-in map shows none, so every setting is only accepted.
 */
package com.amap.api.maps;

/**
 * The map's controls and gestures; from {@link AMap#getUiSettings()}.
 */
public class UiSettings {

    UiSettings() {
    }

    public void setCompassEnabled(boolean enabled) {
    }

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setScaleControlsEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }

    public void setScrollGesturesEnabled(boolean enabled) {
    }

    public void setZoomGesturesEnabled(boolean enabled) {
    }

    public void setAllGesturesEnabled(boolean enabled) {
    }

    public void setLogoPosition(int position) {
    }
}
