// Stand-in for the old AMap location SDK (com.amap.api.location), which no registry serves: the
// receiver of LocationManagerProxy's fixes.
package com.amap.api.location;

import android.location.LocationListener;

/**
 * LocationManagerProxy hands each fix to onLocationChanged(AMapLocation), and provider changes to
 * the LocationListener methods.
 */
public interface AMapLocationListener extends LocationListener {

    void onLocationChanged(AMapLocation location);
}
