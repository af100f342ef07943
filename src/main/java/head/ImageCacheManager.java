package head;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;

import utils.ConstantUtil;
import utils.SystemUtils;

/**
 * The caches of downloaded pictures: bitmaps in memory, up to an eighth of the app's heap, and
 * files in the "placard" folder of the app's cache folder, which CleanActivity empties.
 */
public class ImageCacheManager {
    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mPlacardFileCache;

    public ImageCacheManager(Context context) {
        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mMemoryCache = new LruCache<String, Bitmap>(
                (int) (SystemUtils.create().getMaxHeapMemory(activityManager) / 8)) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
        mPlacardFileCache = new File(ConstantUtil.cacheFilePath(), "placard");
        mPlacardFileCache.mkdirs();
    }

    public LruCache<String, Bitmap> getMemoryCache() {
        return mMemoryCache;
    }

    public File getPlacardFileCache() {
        return mPlacardFileCache;
    }
}
