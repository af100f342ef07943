package network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import utils.SystemUtils;

public class NetworkHelper {

    /**
     * True when an active network is connected.
     */
    public static boolean checkNetState(Context context) {
        return SystemUtils.isNetworkAvailable(context);
    }

    /**
     * True when the active network is connected and is a mobile (cellular) one.
     */
    public static boolean isMobileConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager == null ? null
                : connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnected()
                && networkInfo.getType() == ConnectivityManager.TYPE_MOBILE;
    }
}
