// Stand-in for the old AMap location SDK (com.amap.api.location), which no registry serves: a
// fix as LocationManagerProxy reports it.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

    AMapLocation(Location location) {
        super(location);
    }
}
