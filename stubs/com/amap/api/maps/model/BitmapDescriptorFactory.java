// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer no registry serves: makes
// BitmapDescriptors.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
