package helper;

import android.os.Environment;

import utils.SystemUtils;

public class SDCardHelper {

    public static boolean isSDCardMounted() {
        return SystemUtils.hasExternalStorage();
    }

    /**
     * The external storage root, without a trailing separator.
     */
    public static String getSDCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }
}
