/*
 * Stand-in for Google Play services (stubs/): the map. It keeps the camera and the info window's
 * adapter and listener; a camera animation ends after its duration on the main looper, and a
 * marker's info window is shown on the panel of its SupportMapFragment. Nothing is drawn, so the
 * location layer, map type and marker taps are taken and not used.
 */
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final UiSettings mUiSettings = new UiSettings();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0, 0);
    private FrameLayout mPanel;
    private View mInfoWindow;
    private Marker mInfoWindowMarker;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mInfoWindowClickListener;

    void setPanel(FrameLayout panel) {
        mPanel = panel;
    }

    public Marker addMarker(MarkerOptions options) {
        return new Marker(this);
    }

    public void moveCamera(CameraUpdate update) {
        mCameraPosition = update.applyTo(mCameraPosition);
    }

    public void animateCamera(CameraUpdate update, int durationMs, final CancelableCallback callback) {
        // The camera jumps to the end at once and onCancel is never called; the real map moves
        // gradually and calls onCancel when a later camera change interrupts it.
        mCameraPosition = update.applyTo(mCameraPosition);
        if (callback != null) {
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    callback.onFinish();
                }
            }, durationMs);
        }
    }

    public CameraPosition getCameraPosition() {
        return mCameraPosition;
    }

    public void setMyLocationEnabled(boolean enabled) {
    }

    public UiSettings getUiSettings() {
        return mUiSettings;
    }

    public void setMapType(int type) {
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    // Marker.showInfoWindow: the adapter's window, else its contents, replaces the one shown
    public void showInfoWindow(final Marker marker) {
        if (mInfoWindowAdapter == null || mPanel == null) {
            return;
        }
        View window = mInfoWindowAdapter.getInfoWindow(marker);
        if (window == null) {
            window = mInfoWindowAdapter.getInfoContents(marker);
        }
        hideInfoWindow(mInfoWindowMarker);
        // When the adapter gives null for both, no window is shown here; the real map falls back
        // to its default window with the marker's title and snippet.
        if (window != null) {
            window.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mInfoWindowClickListener != null) {
                        mInfoWindowClickListener.onInfoWindowClick(marker);
                    }
                }
            });
            mPanel.addView(window, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.CENTER));
            mInfoWindow = window;
            mInfoWindowMarker = marker;
        }
    }

    // Marker.remove: a removed marker's window goes with it
    public void hideInfoWindow(Marker marker) {
        if (mInfoWindow != null && marker == mInfoWindowMarker) {
            mPanel.removeView(mInfoWindow);
            mInfoWindow = null;
            mInfoWindowMarker = null;
        }
    }
}
