/*
 * Keeps the latest device position in the cache. init registers this listener with the location
 * service for both the GPS and the network providers. Each fix delivered to onLocationChanged is
 * stored as GeoLocation JSON under CacheManager.Type.GEO_LOCATION, so whichever provider reports
 * last wins. init must run before destroy, and destroy unregisters both providers in one call.
 */
package utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import models.GeoLocation;

public class LocationHelper implements LocationListener {
    private static final String TAG = "LocationHelper";

    /**
     * 1000 * 60 = 60000 ms, so updates are asked for at most about once a minute.
     */
    public static final long LOCATION_UPDATE_INTERVAL = 1000 * 60;
    /**
     * Passed as the minimum distance, in meters, that the device must move before a new update is
     * sent.
     */
    public static final int LOCATION_MIN_DISTANCE = 500;

    private LocationManager mLocationManager;

    public void init(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER,
                LOCATION_UPDATE_INTERVAL, LOCATION_MIN_DISTANCE, this);
        mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,
                LOCATION_UPDATE_INTERVAL, LOCATION_MIN_DISTANCE, this);
    }

    public void destroy() {
        mLocationManager.removeUpdates(this);
        // Cleared here, so init has to run again before this helper is used once more.
        mLocationManager = null;
    }

    @Override
    public void onLocationChanged(Location location) {
        // Only latitude and longitude are kept; the accuracy, time and provider of the fix are
        // dropped.
        if (location != null) {
            CacheManager.getInstance().cacheData(CacheManager.Type.GEO_LOCATION,
                    new GeoLocation(location.getLatitude(), location.getLongitude()).toJson());
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {

    }

    @Override
    public void onProviderEnabled(String provider) {

    }

    @Override
    public void onProviderDisabled(String provider) {

    }
}
