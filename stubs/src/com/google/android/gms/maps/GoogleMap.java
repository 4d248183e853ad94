// Stand-in for Google Maps' com.google.android.gms.maps.GoogleMap: a plain renderer with markers, camera and info window.
package com.google.android.gms.maps;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each marker as a clickable image in its MapView, placed by a Web Mercator projection of
 * the camera (target at the centre, 256 dp world at zoom 0). A click on a marker goes to the
 * marker click listener; unless it returns true, the camera moves to the marker and its info
 * window shows. A click on the map elsewhere goes to the map click listener with the LatLng under
 * the touch (the camera target for a click without a touch). The info window is the adapter's
 * view (getInfoWindow, else getInfoContents, else the snippet as text) shown above its marker; a
 * click anywhere on it goes to the info window click listener, a long click to the info window
 * long click listener. One info window at a time.
 */
public class GoogleMap {

    public interface OnMapClickListener {
        void onMapClick(LatLng latLng);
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

    public interface OnInfoWindowLongClickListener {
        void onInfoWindowLongClick(Marker marker);
    }

    private static final float DEFAULT_ZOOM = 2f;
    private static final int TILE_SIZE_DP = 256;
    /** The info window is drawn above every marker. */
    private static final float INFO_WINDOW_Z = 10000f;

    /** A marker with what is needed to draw it. */
    private static class MarkerEntry {
        Marker marker;
        BitmapDescriptor icon;
        float zIndex;
        ImageView view;
    }

    private final List<MarkerEntry> mMarkers = new ArrayList<>();
    private CameraPosition mCameraPosition = new CameraPosition(new LatLng(0, 0), DEFAULT_ZOOM);
    private boolean mMyLocationEnabled;
    private OnMapClickListener mMapClickListener;
    private OnMarkerClickListener mMarkerClickListener;
    private InfoWindowAdapter mInfoWindowAdapter;
    private OnInfoWindowClickListener mInfoWindowClickListener;
    private OnInfoWindowLongClickListener mInfoWindowLongClickListener;
    private MapView mView;
    private MarkerEntry mInfoWindowEntry;
    private View mInfoWindowView;

    private final Marker.InfoWindowHost mInfoWindowHost = new Marker.InfoWindowHost() {
        @Override
        public void showInfoWindow(Marker marker) {
            showInfoWindowOf(findEntry(marker));
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (mInfoWindowEntry != null && mInfoWindowEntry.marker == marker) {
                removeInfoWindow();
            }
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return mInfoWindowEntry != null && mInfoWindowEntry.marker == marker;
        }
    };

    GoogleMap(MapView view) {
        attachView(view);
    }

    /**
     * Draws this map in a (new) view of its fragment.
     */
    void attachView(MapView view) {
        mView = view;
        mView.map = this;
        mView.removeAllViews();
        mInfoWindowEntry = null;
        mInfoWindowView = null;
        mView.setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
        mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                LatLng latLng = Float.isNaN(mView.touchX) ? mCameraPosition.target
                        : fromScreen(mView.touchX, mView.touchY);
                mView.touchX = Float.NaN;
                mView.touchY = Float.NaN;
                if (mMapClickListener != null) {
                    mMapClickListener.onMapClick(latLng);
                }
            }
        });
        for (MarkerEntry entry : mMarkers) {
            addMarkerView(entry);
        }
    }

    public void setMyLocationEnabled(boolean enabled) {
        // The flag is only stored, so no location dot or button appears and no permission is
        // checked; the library shows the user's location and throws SecurityException without
        // location permission.
        mMyLocationEnabled = enabled;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mMapClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mMarkerClickListener = listener;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        mInfoWindowAdapter = adapter;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mInfoWindowClickListener = listener;
    }

    public void setOnInfoWindowLongClickListener(OnInfoWindowLongClickListener listener) {
        mInfoWindowLongClickListener = listener;
    }

    public void moveCamera(CameraUpdate update) {
        // Any zoom is kept as given, while the library clamps it to the map's minimum and maximum
        // zoom levels.
        mCameraPosition = update.applyTo(mCameraPosition);
        placeOverlays();
    }

    /**
     * Moves at once, like moveCamera.
     */
    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public Marker addMarker(MarkerOptions options) {
        MarkerEntry entry = new MarkerEntry();
        entry.marker = new Marker(options, mInfoWindowHost);
        entry.icon = options.getIcon() != null ? options.getIcon()
                : BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED);
        entry.zIndex = options.getZIndex();
        mMarkers.add(entry);
        addMarkerView(entry);
        return entry.marker;
    }

    /**
     * Removes every marker and the info window.
     */
    public void clear() {
        removeInfoWindow();
        for (MarkerEntry entry : mMarkers) {
            mView.removeView(entry.view);
        }
        mMarkers.clear();
    }

    private void addMarkerView(final MarkerEntry entry) {
        entry.view = new ImageView(mView.getContext());
        entry.view.setId(View.generateViewId());
        entry.view.setImageBitmap(entry.icon.getBitmap());
        entry.view.setZ(entry.zIndex);
        entry.view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onMarkerClicked(entry.marker);
            }
        });
        mView.addView(entry.view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
    }

    private void onMarkerClicked(Marker marker) {
        if (mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker)) {
            return;
        }
        moveCamera(CameraUpdateFactory.newLatLng(marker.getPosition()));
        marker.showInfoWindow();
    }

    private MarkerEntry findEntry(Marker marker) {
        for (MarkerEntry entry : mMarkers) {
            if (entry.marker == marker) {
                return entry;
            }
        }
        return null;
    }

    private void showInfoWindowOf(final MarkerEntry entry) {
        removeInfoWindow();
        View window = null;
        if (mInfoWindowAdapter != null) {
            window = mInfoWindowAdapter.getInfoWindow(entry.marker);
            if (window == null) {
                window = mInfoWindowAdapter.getInfoContents(entry.marker);
            }
        }
        // Only the snippet is shown, and only when it is not empty; the library's default window
        // shows the marker's title above the snippet.
        if (window == null && !TextUtils.isEmpty(entry.marker.getSnippet())) {
            TextView text = new TextView(mView.getContext());
            text.setText(entry.marker.getSnippet());
            text.setBackgroundColor(Color.WHITE);
            int padding = Math.round(8 * mView.getResources().getDisplayMetrics().density);
            text.setPadding(padding, padding, padding, padding);
            window = text;
        }
        if (window == null) {
            return;
        }
        if (window.getId() == View.NO_ID) {
            window.setId(View.generateViewId());
        }
        // The window works as one picture: a (long) click on any part of it is one on the window.
        listenForInfoWindowClicks(window, entry.marker);
        window.setZ(INFO_WINDOW_Z);
        mInfoWindowEntry = entry;
        mInfoWindowView = window;
        mView.addView(window, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT));
        placeOverlays();
    }

    private void listenForInfoWindowClicks(View view, final Marker marker) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mInfoWindowClickListener != null) {
                    mInfoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (mInfoWindowLongClickListener != null) {
                    mInfoWindowLongClickListener.onInfoWindowLongClick(marker);
                }
                return true;
            }
        });
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                listenForInfoWindowClicks(group.getChildAt(i), marker);
            }
        }
    }

    private void removeInfoWindow() {
        if (mInfoWindowView != null) {
            mView.removeView(mInfoWindowView);
        }
        mInfoWindowEntry = null;
        mInfoWindowView = null;
    }

    /**
     * Puts every marker image with its bottom centre on its position, and the info window above
     * its marker.
     */
    void placeOverlays() {
        for (MarkerEntry entry : mMarkers) {
            float[] point = toScreen(entry.marker.getPosition());
            entry.view.setTranslationX(point[0] - entry.view.getMeasuredWidth() / 2f);
            entry.view.setTranslationY(point[1] - entry.view.getMeasuredHeight());
        }
        if (mInfoWindowView != null) {
            float[] point = toScreen(mInfoWindowEntry.marker.getPosition());
            mInfoWindowView.setTranslationX(point[0] - mInfoWindowView.getMeasuredWidth() / 2f);
            mInfoWindowView.setTranslationY(point[1] - mInfoWindowEntry.view.getMeasuredHeight()
                    - mInfoWindowView.getMeasuredHeight());
        }
    }

    private double worldSize() {
        return TILE_SIZE_DP * mView.getResources().getDisplayMetrics().density
                * Math.pow(2, mCameraPosition.zoom);
    }

    private static double[] project(LatLng latLng, double worldSize) {
        double x = (latLng.longitude + 180) / 360 * worldSize;
        double sinLat = Math.sin(Math.toRadians(latLng.latitude));
        sinLat = Math.min(Math.max(sinLat, -0.9999), 0.9999);
        double y = (0.5 - Math.log((1 + sinLat) / (1 - sinLat)) / (4 * Math.PI)) * worldSize;
        return new double[]{x, y};
    }

    private float[] toScreen(LatLng latLng) {
        double worldSize = worldSize();
        double[] center = project(mCameraPosition.target, worldSize);
        double[] point = project(latLng, worldSize);
        return new float[]{(float) (mView.getWidth() / 2.0 + point[0] - center[0]),
                (float) (mView.getHeight() / 2.0 + point[1] - center[1])};
    }

    private LatLng fromScreen(float x, float y) {
        double worldSize = worldSize();
        double[] center = project(mCameraPosition.target, worldSize);
        double worldX = center[0] + x - mView.getWidth() / 2.0;
        double worldY = center[1] + y - mView.getHeight() / 2.0;
        double longitude = worldX / worldSize * 360 - 180;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI - 2 * Math.PI * worldY / worldSize)));
        return new LatLng(latitude, longitude);
    }
}
