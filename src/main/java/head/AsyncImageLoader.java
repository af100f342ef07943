package head;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.io.File;

/**
 * A picture loader over the memory and file caches an ImageCacheManager gives it. The app only
 * builds one (FriendsListAdapter) and asks nothing of it yet.
 */
public class AsyncImageLoader {
    private final Context mContext;
    private final LruCache<String, Bitmap> mMemoryCache;
    private final File mFileCache;

    public AsyncImageLoader(Context context, LruCache<String, Bitmap> memoryCache, File fileCache) {
        mContext = context;
        mMemoryCache = memoryCache;
        mFileCache = fileCache;
    }
}
