// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer no registry serves: an
// image for markers and the location dot.
package com.amap.api.maps.model;

public class BitmapDescriptor {

    /** The drawable resource of the image. */
    final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }
}
