/*
 * Stand-in for the AMap 3D map SDK's AMapOptions (com.amap.api.maps), which is not served: options
 * for a map view made in code; the stand-in has none.
 */
package com.amap.api.maps;

/**
 * Options for {@link MapView#MapView(android.content.Context, AMapOptions)}.
 */
public class AMapOptions {
}
