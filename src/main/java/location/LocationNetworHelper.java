/*
 * Keeps the newest position fix from the AMap location manager. The constructor enables GPS, asks
 * for network-provider updates with this object as listener, and schedules run() after 20 seconds.
 * If no AMap fix has come by then, stopLocation destroys the manager and nulls it. Init adds
 * GPS-provider updates and a broadcast receiver, so it must be called before that happens. Both
 * onLocationChanged overloads store into mlocation, which getLocation returns.
 */
package location;

import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.location.LocationProviderProxy;

public class LocationNetworHelper implements AMapLocationListener, Runnable {

    private static final String TAG = "LocationNetworHelper";
    private Context context;
    private Handler handler;
    private LocationManagerProxy aMapLocManager = null;
    private AMapLocation aMapLocation;
    private PendingIntent mPendingIntent;
    /**
     * Shared by the receiver's filter and by the Intent behind mPendingIntent, so that
     * PendingIntent's broadcasts reach mGPSLocationReceiver.
     */
    public static final String GPSLOCATION_BROADCAST_ACTION = "com.location.apis.gpslocationdemo.broadcast";
    private Location mlocation;
    private Location location;
    public LocationNetworHelper(Context context) {
        this.context = context;
        handler = new Handler();
        aMapLocManager = LocationManagerProxy.getInstance(context);
        aMapLocManager.setGpsEnable(true);
        // 100 and 10 are the time and distance thresholds; fixes come back to this listener.
        aMapLocManager.requestLocationData(LocationProviderProxy.AMapNetwork, 100, 10, this);
        // Runs once, 20000 ms later, on the Looper of the thread that built the Handler.
        handler.postDelayed(this, 20000);
        aMapLocManager.addGpsStatusListener(new GpsStatus.Listener() {
            public void onGpsStatusChanged(int event) {

            }
        });
    }

    public void Init(){
        IntentFilter fliter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        fliter.addAction(GPSLOCATION_BROADCAST_ACTION);
        context.registerReceiver(mGPSLocationReceiver, fliter);

        Intent intent = new Intent(GPSLOCATION_BROADCAST_ACTION);
        mPendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
        // Uses the same thresholds as the network request, so fixes from both providers reach the
        // same callbacks.
        aMapLocManager.requestLocationData("gps", 100, 10, this);
    }


    private BroadcastReceiver mGPSLocationReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the custom action does anything; connectivity broadcasts also pass the filter
            // but change nothing.
            if(intent.getAction().equals(GPSLOCATION_BROADCAST_ACTION)){
                aMapLocManager.removeUpdates(mPendingIntent);
                Bundle b = intent.getExtras();
                Location locat=(Location) b.getParcelable(LocationManager.KEY_LOCATION_CHANGED);
            }
        }
    };

    @Override
    public void run() {
        // aMapLocation is only set by the AMap callback, so any fix that arrives before the
        // timeout keeps updates running.
        if (aMapLocation == null) {
            stopLocation();// 销毁掉定位
        }
    }

    public void onLocationChanged(Location location) {

        if (location != null) {
            mlocation = location;
            setLocation(location);
        }
    }

    public void onProviderDisabled(String provider) {
    }

    public void onProviderEnabled(String provider) {
    }

    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {

        if (aLocation != null) {
            aMapLocation = aLocation;// 判断超时机制
            Double geoLat = aLocation.getLatitude();
            Double geoLng = aLocation.getLongitude();
            // AMapLocation is a Location subtype, so it lands in the same field as plain fixes.
            setLocation(aLocation);
        }
    }

    public void setLocation(Location location){
        this.mlocation=location;
    }

    public Location getLocation() {
        if(mlocation != null){
        }
        return mlocation;
    }

    private void stopLocation() {
        if (aMapLocManager != null) {
            aMapLocManager.removeUpdates(this);
            aMapLocManager.destroy();
        }
        // Nulling the field makes a repeated call skip the block above.
        aMapLocManager = null;
    }
}
