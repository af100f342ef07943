/*
 * Reads the device id from TelephonyManager and returns "" when it is null or empty.
 */
package utils;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

public class DeviceInfoUtils {

    private static TelephonyManager getTelephonyManager() {
        return (TelephonyManager) SystemUtils.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
    }

    public static String getIMEI() {
        // getDeviceId requires the READ_PHONE_STATE permission.
        return defaultValue(getTelephonyManager().getDeviceId(), "");
    }

    private static String defaultValue(String val, String defValue) {
        // TextUtils.isEmpty treats null and a zero-length string alike.
        return !TextUtils.isEmpty(val) ? val : defValue;
    }

}
