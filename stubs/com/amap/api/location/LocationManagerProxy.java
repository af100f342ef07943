// Stand-in for the old AMap location SDK (com.amap.api.location), which no registry serves:
// hands location requests on to android.location.LocationManager (the application's, so a host
// such as Robolectric can feed fixes) and reports each fix as an AMapLocation.
package com.amap.api.location;

import android.app.PendingIntent;
import android.content.Context;
import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;

/**
 * Each getInstance is a new proxy; destroy ends every request and listener made through it.
 * LocationProviderProxy.AMapNetwork is served by the network provider, plus GPS once
 * setGpsEnable(true); other names ("gps") go to the provider of that name.
 */
public class LocationManagerProxy {

    private final LocationManager manager;
    private final Map<AMapLocationListener, List<LocationListener>> relays =
            new IdentityHashMap<AMapLocationListener, List<LocationListener>>();
    private final List<Object> statusCallbacks = new ArrayList<Object>();
    private boolean gpsEnable;

    private LocationManagerProxy(Context context) {
        manager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
    }

    public static LocationManagerProxy getInstance(Context context) {
        return new LocationManagerProxy(context);
    }

    public void setGpsEnable(boolean enable) {
        gpsEnable = enable;
    }

    public void requestLocationData(String provider, long minTime, float minDistance, AMapLocationListener listener) {
        if (LocationProviderProxy.AMapNetwork.equals(provider)) {
            request(LocationManager.NETWORK_PROVIDER, minTime, minDistance, listener);
            if (gpsEnable) {
                request(LocationManager.GPS_PROVIDER, minTime, minDistance, listener);
            }
        } else {
            request(provider, minTime, minDistance, listener);
        }
    }

    private void request(String provider, long minTime, float minDistance, final AMapLocationListener listener) {
        LocationListener relay = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                // The fix is the platform Location wrapped as it is, so it carries none of the
                // address details (city, district and the like) that the real AMapLocation gets
                // from AMap's service.
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onProviderEnabled(String name) {
                listener.onProviderEnabled(name);
            }

            @Override
            public void onProviderDisabled(String name) {
                listener.onProviderDisabled(name);
            }

            @Override
            public void onStatusChanged(String name, int status, Bundle extras) {
                listener.onStatusChanged(name, status, extras);
            }
        };
        List<LocationListener> list = relays.get(listener);
        if (list == null) {
            list = new ArrayList<LocationListener>();
            relays.put(listener, list);
        }
        list.add(relay);
        manager.requestLocationUpdates(provider, minTime, minDistance, relay, Looper.getMainLooper());
    }

    public void removeUpdates(AMapLocationListener listener) {
        List<LocationListener> list = relays.remove(listener);
        if (list != null) {
            for (LocationListener relay : list) {
                manager.removeUpdates(relay);
            }
        }
    }

    public void removeUpdates(PendingIntent intent) {
        manager.removeUpdates(intent);
    }

    /** GPS engine events (GpsStatus.GPS_EVENT_*), taken from GnssStatus where the platform has it. */
    public boolean addGpsStatusListener(final GpsStatus.Listener listener) {
        if (Build.VERSION.SDK_INT < 24) {
            statusCallbacks.add(listener);
            return manager.addGpsStatusListener(listener);
        }
        GnssStatus.Callback callback = new GnssStatus.Callback() {
            @Override
            public void onStarted() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STARTED);
            }

            @Override
            public void onStopped() {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_STOPPED);
            }

            @Override
            public void onFirstFix(int ttffMillis) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_FIRST_FIX);
            }

            @Override
            public void onSatelliteStatusChanged(GnssStatus status) {
                listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
            }
        };
        statusCallbacks.add(callback);
        return manager.registerGnssStatusCallback(callback, new Handler(Looper.getMainLooper()));
    }

    public void destroy() {
        for (AMapLocationListener listener : new ArrayList<AMapLocationListener>(relays.keySet())) {
            removeUpdates(listener);
        }
        for (Object callback : statusCallbacks) {
            if (callback instanceof GpsStatus.Listener) {
                manager.removeGpsStatusListener((GpsStatus.Listener) callback);
            } else {
                manager.unregisterGnssStatusCallback((GnssStatus.Callback) callback);
            }
        }
        statusCallbacks.clear();
    }
}
