// Stand-in for Google Maps' com.google.android.gms.maps.model.Marker.
package com.google.android.gms.maps.model;

/**
 * A marker on a map; its info window is shown and hidden by the map that made it.
 */
public final class Marker {

    /**
     * What the map does for its markers' info windows.
     */
    public interface InfoWindowHost {
        void showInfoWindow(Marker marker);

        void hideInfoWindow(Marker marker);

        boolean isInfoWindowShown(Marker marker);
    }

    /**
     * Fixed when the marker is made; a Google Maps marker's position changes through setPosition
     * or dragging.
     */
    private final LatLng position;
    private final String snippet;
    private final InfoWindowHost host;

    public Marker(MarkerOptions options, InfoWindowHost host) {
        this.position = options.getPosition();
        this.snippet = options.getSnippet();
        this.host = host;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getSnippet() {
        return snippet;
    }

    public void showInfoWindow() {
        host.showInfoWindow(this);
    }

    public void hideInfoWindow() {
        host.hideInfoWindow(this);
    }

    public boolean isInfoWindowShown() {
        return host.isInfoWindowShown(this);
    }
}
