// Stand-in for the old AMap location SDK (com.amap.api.location), which no registry serves:
// provider names for LocationManagerProxy.requestLocationData.
package com.amap.api.location;

public class LocationProviderProxy {

    /** AMap's network location; LocationManagerProxy serves it from the network provider. */
    public static final String AMapNetwork = "lbs";
}
