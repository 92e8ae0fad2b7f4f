// Stand-in for the Google Maps Android SDK's Marker (the SDK needs Google Play services).
package com.google.android.gms.maps.model;

import java.util.Collection;

/**
 * A marker on a GoogleMap, starting from the options it was added with. Removing it takes it out
 * of the map's marker list.
 */
public final class Marker {
    private final Collection<Marker> map;
    private LatLng position;
    private String title;
    private String snippet;
    private BitmapDescriptor icon;
    private boolean visible;

    /**
     * Made by GoogleMap.addMarker; map is the list of markers it is on.
     */
    public Marker(Collection<Marker> map, MarkerOptions options) {
        this.map = map;
        position = options.position;
        title = options.title;
        snippet = options.snippet;
        icon = options.icon;
        visible = options.visible;
    }

    public void remove() {
        map.remove(this);
    }

    public LatLng getPosition() {
        return position;
    }

    public void setPosition(LatLng position) {
        this.position = position;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSnippet() {
        return snippet;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    /**
     * Stand-in only: the icon last given, null for the default marker.
     */
    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
    }

    public boolean isVisible() {
        return visible;
    }

    public void setVisible(boolean visible) {
        this.visible = visible;
    }
}
