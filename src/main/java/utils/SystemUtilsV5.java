/*
 * Reports the heap limit as the ActivityManager memory class in megabytes, times 1024 × 1024; 64
 * gives 67108864 bytes.
 */
package utils;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.os.Build;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class SystemUtilsV5 extends SystemUtils {
    @Override
    public long getMaxHeapMemory(ActivityManager activityManager) {
        return 1024 * 1024 * (long) activityManager.getMemoryClass();
    }
}
