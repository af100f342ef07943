// Stand-in for the AMap map SDK (com.amap.api.maps), a map renderer no registry serves: the
// provider of the own-location fixes that AMap shows once setMyLocationEnabled(true).
package com.amap.api.maps;

import android.location.Location;

public interface LocationSource {

    /** The map starts wanting fixes; the source hands each one to the listener. */
    void activate(OnLocationChangedListener listener);

    void deactivate();

    interface OnLocationChangedListener {
        void onLocationChanged(Location location);
    }
}
