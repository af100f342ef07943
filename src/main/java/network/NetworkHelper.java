package network;

import android.content.Context;

import utils.SystemUtils;

public class NetworkHelper {

    /**
     * True when an active network is connected.
     */
    public static boolean checkNetState(Context context) {
        return SystemUtils.isNetworkAvailable(context);
    }
}
