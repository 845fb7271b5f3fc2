/*
 * Stand-in for the AMap 3D map SDK's AMap (com.amap.api.maps), which is not served: a map that
 * renders nothing but keeps the markers and the camera it is given. Every camera move is reported
 * on the main looper, once it has run its duration (0 for moveCamera), to the camera-change
 * listener (onCameraChange then onCameraChangeFinish) and to the move's callback; a new move
 * cancels one still running, which is then not reported. A click on the MapView is reported to the
 * map-click listener at the camera target.
 */
package com.amap.api.maps;

import android.os.Handler;
import android.os.Looper;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * The map of a {@link MapView}.
 */
public class AMap {

    /** Told when the camera has moved. */
    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);

        void onCameraChangeFinish(CameraPosition position);
    }

    /** Told when the map is tapped. */
    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    /** Told when a marker is tapped; the stand-in never does so. */
    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    /** Told when an animated camera move ends or is cut short by another. */
    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    /** Length of an animateCamera call given no duration. */
    private static final long DEFAULT_ANIMATION_MS = 250;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final UiSettings mUiSettings = new UiSettings();
    private final List<Marker> mMarkers = new ArrayList<Marker>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 3f);
    private OnCameraChangeListener mOnCameraChangeListener;
    private OnMapClickListener mOnMapClickListener;
    private Runnable mRunningMove;
    private CancelableCallback mRunningCallback;

    AMap() {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        mOnCameraChangeListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mOnMapClickListener = listener;
    }

    /** The stand-in draws nothing, so the screen point of the centre is only accepted. */
    public void setPointToCenter(int x, int y) {
    }

    public void moveCamera(CameraUpdate update) {
        startMove(update, 0, null);
    }

    public void animateCamera(CameraUpdate update) {
        startMove(update, DEFAULT_ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, long durationMs, CancelableCallback callback) {
        startMove(update, durationMs, callback);
    }

    /** Where the camera is, or will be once the running move ends. */
    public CameraPosition getCameraPosition() {
        // During an animated move the SDK gives the camera's current place; this gives the move's
        // end at once.
        return mCameraPosition;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    /** The markers added since the last {@link #clear()}, oldest first. */
    public List<Marker> getMapScreenMarkers() {
        // The SDK returns only markers inside the visible area; this returns every marker added,
        // whatever the camera shows.
        return new ArrayList<Marker>(mMarkers);
    }

    /** Removes every marker. */
    public void clear() {
        mMarkers.clear();
    }

    /** Called by the MapView when it is clicked. */
    void performMapClick() {
        if (mOnMapClickListener != null) {
            // The SDK passes the tapped point; here it is always the camera target, wherever the
            // view was clicked.
            mOnMapClickListener.onMapClick(mCameraPosition.target);
        }
    }

    /** Called by the MapView's onDestroy: a running move is dropped unreported. */
    void destroy() {
        if (mRunningMove != null) {
            mHandler.removeCallbacks(mRunningMove);
        }
        mRunningMove = null;
        mRunningCallback = null;
    }

    private void startMove(CameraUpdate update, long durationMs, CancelableCallback callback) {
        if (mRunningMove != null) {
            mHandler.removeCallbacks(mRunningMove);
            CancelableCallback cancelled = mRunningCallback;
            mRunningMove = null;
            mRunningCallback = null;
            if (cancelled != null) {
                cancelled.onCancel();
            }
        }
        mCameraPosition = update.apply(mCameraPosition);
        final CameraPosition position = mCameraPosition;
        mRunningCallback = callback;
        mRunningMove = new Runnable() {
            @Override
            public void run() {
                CancelableCallback finished = mRunningCallback;
                mRunningMove = null;
                mRunningCallback = null;
                if (mOnCameraChangeListener != null) {
                    // Called once, with the final position; the SDK calls onCameraChange
                    // repeatedly while the camera moves.
                    mOnCameraChangeListener.onCameraChange(position);
                    mOnCameraChangeListener.onCameraChangeFinish(position);
                }
                if (finished != null) {
                    finished.onFinish();
                }
            }
        };
        mHandler.postDelayed(mRunningMove, durationMs);
    }
}
