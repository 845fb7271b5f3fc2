/*
 * Static helpers that point an AMap camera at a place at one fixed zoom, either at once or
 * animated, and that start location updates which mark each position on the map. The double
 * overloads take longitude before latitude and swap them into LatLng, which takes latitude first.
 * markMyLocation wraps the caller's listener so each AMap fix first adds a marker and then reaches
 * the caller, and it hands back the manager so the caller can stop updates.
 */
package cc.tg.jjchat.util.map;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;

import cc.tg.jjchat.R;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdate;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;

public class AMapUtils {

	/**
	 * Zoom level shared by initCamera and by every move and animate call, so any of these calls
	 * leaves the map at this zoom.
	 */
	public static final float FIXED_ZOOM_SCALE = 4.95f;
	
	public static final long ANIM_DURATION = 550;
	
	public static void initCamera(AMap aMap) {
		aMap.moveCamera(CameraUpdateFactory.zoomTo(FIXED_ZOOM_SCALE));
	}
	
	/**
	 * The order is longitude then latitude, the reverse of LatLng; for example (116.4, 39.9)
	 * becomes LatLng(39.9, 116.4).
	 */
	public static void moveCamera(AMap aMap, double longitude, double latitude) {
		moveCamera(aMap, new LatLng(latitude, longitude));
	}
	public static void moveCamera(AMap aMap, LatLng latLng) {
		aMap.moveCamera(newCameraUpdate(latLng));
	}
	
	public static void animateCamera(AMap aMap, double longitude, double latitude) {
		animateCamera(aMap, new LatLng(latitude, longitude));
	}
	
	public static void animateCamera(AMap aMap, LatLng latLng) {
		// Takes 550 ms; passing null as the callback means nothing is told when the animation ends
		// or is cancelled.
		aMap.animateCamera(newCameraUpdate(latLng), ANIM_DURATION, null);
	}
	
	private static CameraUpdate newCameraUpdate(LatLng latLng) {
		return  CameraUpdateFactory.newLatLngZoom(latLng, FIXED_ZOOM_SCALE);
	}
	
	/**
	 * see {@link LocationManagerProxy#requestLocationUpdates(String, long, float, AMapLocationListener)}
	 *
	 * @return the manager the updates come from; the caller ends them with its destory() when the
	 *         screen closes
	 */
	public static LocationManagerProxy markMyLocation(Context context, AMap aMap, AMapLocationListener listener) {
		LocationManagerProxy aMapLocManager = LocationManagerProxy.getInstance(context);
		AMapLocationListener wrapper = new LocationListenerWrapper(aMap, listener);
		// Requests fixes from the "lbs" provider at most every 2000 ms and only after a move of 10
		// metres, following requestLocationUpdates(String, long, float, listener).
		aMapLocManager.requestLocationUpdates("lbs", 2000, 10, wrapper);		
		return aMapLocManager;
	}
	
	/**
	 * Passes every callback through to the caller's listener, which may be null, and for AMap
	 * fixes also drops a marker on the map.
	 */
	static class LocationListenerWrapper implements AMapLocationListener {

		private AMap mMap;
		private AMapLocationListener mListener;
		
		LocationListenerWrapper(AMap aMap, AMapLocationListener listener) {
			mMap = aMap;
			mListener = listener;
		}
		
		@Override
		public void onLocationChanged(Location location) {
			if (mListener != null) {
				mListener.onLocationChanged(location);
			}					
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			if (mListener != null) {
				mListener.onStatusChanged(provider, status, extras);
			}				
		}

		@Override
		public void onProviderEnabled(String provider) {
			if (mListener != null) {
				mListener.onProviderEnabled(provider);
			}				
		}

		@Override
		public void onProviderDisabled(String provider) {
			if (mListener != null) {
				mListener.onProviderDisabled(provider);
			}				
		}

		@Override
		public void onLocationChanged(AMapLocation location) {
			// Each AMapLocation fix adds another marker at its position, titled with the city;
			// markers from earlier fixes are not removed here.
			MarkerOptions markerOptions = new MarkerOptions();
			markerOptions.position(new LatLng(location.getLatitude(), location.getLongitude()));
			markerOptions.title(location.getCity());
			markerOptions.icon(BitmapDescriptorFactory.fromResource(R.drawable.discovery_labs));			
			mMap.addMarker(markerOptions);			
			// The marker is already on the map when the caller's listener runs.
			if (mListener != null) {
				mListener.onLocationChanged(location);
			}					
		}
	}
}
