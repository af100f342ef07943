// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer no registry serves: a marker
// added to an AMap.
package com.amap.api.maps.model;

import com.amap.api.maps.AMap;

public class Marker {

    private final AMap map;
    private final LatLng position;
    private final String title;
    private final BitmapDescriptor icon;
    private final boolean draggable;

    /** Made by AMap.addMarker. */
    public Marker(AMap map, MarkerOptions options) {
        this.map = map;
        this.position = options.position;
        this.title = options.title;
        this.icon = options.icon;
        this.draggable = options.draggable;
    }

    /** Shows the view of the map's info-window adapter for this marker (one marker's at a time). */
    public void showInfoWindow() {
        map.showInfoWindow(this);
    }
}
