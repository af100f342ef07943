/*
 * Wraps one Volley queue that sends JSON, image and multipart requests. JSON and image requests
 * attach the session id cached in CacheManager as a cookie, and successful JSON responses store a
 * new sid from Set-Cookie. Images shown in views go through an ImageLoader backed by an LRU memory
 * cache sized to an eighth of the heap. The two listener classes turn raw Volley callbacks into
 * onSuccessful and onFailed calls, with JSON replies unwrapped from a code/obj/message envelope.
 * Each instance builds its own queue and cache.
 */
package http;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;
import android.util.Log;
import android.widget.ImageView;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import interfaceaddress.POSTParams;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.CacheManager;
import utils.SystemUtils;

public class NetworkRequester {

    private static final String TAG = "NetworkRequester";
    private static final String RESPONSE_HEADER_COOKIE = "Set-Cookie";
    private static final String REQUEST_HEADER_COOKIE = "Cookie";
    private static final String REQUEST_HEADER_COOKIE_NAME = "sid";

    /**
     * One eighth of the maximum heap in bytes, the same unit sizeOf returns; with a 256 MB heap
     * the cache holds 32 MB.
     */
    private static final int MEM_MAX_SIZE = (int) (Runtime.getRuntime().maxMemory() / 8);

    private final LruCache<String, Bitmap> mMemoryCache
            = new LruCache<String, Bitmap>(MEM_MAX_SIZE) {
        @Override
        protected int sizeOf(String key, Bitmap value) {
            // Charges each bitmap its pixel bytes, e.g. a 100x100 ARGB_8888 bitmap is 400 row
            // bytes times 100 rows, 40,000.
            return value.getRowBytes() * value.getHeight();
        }

        // Left empty, so eviction never recycles a bitmap that a view may still show.
        @Override
        protected void entryRemoved(boolean evicted, String key,
                                    Bitmap oldValue, Bitmap newValue) {

        }
    };

    /**
     * Built from the application context, so the queue holds no activity.
     */
    private final RequestQueue mQueue = Volley.newRequestQueue
            (SystemUtils.getAppContext());
    private final ImageLoader mImageLoader = new ImageLoader(mQueue,
            new ImageLoader.ImageCache() {
                @Override
                public Bitmap getBitmap(String url) {
                    Bitmap bitmap = mMemoryCache.get(url);
                    // A bitmap recycled elsewhere is dropped and reported as a miss, so
                    // ImageLoader fetches it again instead of handing out a dead bitmap.
                    if (bitmap != null && bitmap.isRecycled()) {
                        mMemoryCache.remove(url);
                        bitmap = null;
                    }
                    return bitmap;
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    mMemoryCache.put(url, bitmap);
                }
            });

    public void getRequest(String url, ResponseListener responseListener) {
        // Tagged with its URL so cancel(url) can target it.
        Request request = new NetJsonRequest(url, null, responseListener).setTag(url);
        mQueue.add(request);
    }

    public void postRequest(String url,
                            POSTParams postParams,
                            ResponseListener responseListener) {
        // The params become the JSON body; the session cookie is added later in
        // NetJsonRequest.getHeaders.
        Request request = new NetJsonRequest(url, postParams.toJSON(), responseListener).setTag(url);
        mQueue.add(request);
    }

    /**
     * 发送带有文件的请求
     */
    public void multipartRequest(MultipartJsonRequest request) {
        mQueue.add(request);
    }

    /**
     * 删除一个网络请求
     */
    public void cancel(String url) {
        // Cancels queued or running requests whose tag is the URL given, which covers getRequest
        // and postRequest; requestImage sets no tag.
        mQueue.cancelAll(url);
    }

    /**
     * 删除全部的网络请求
     */
    public void cancelAll() {
        mQueue.cancelAll(new RequestQueue.RequestFilter() {
            @Override
            public boolean apply(Request<?> request) {
                // Accepting every request cancels all of them, tagged or not.
                return true;
            }
        });

        // Only dropped, not recycled: views may still show these bitmaps, and the garbage
        // collector frees the pixels once none does.
        mMemoryCache.evictAll();
    }

    /**
     * Called from NetJsonRequest.parseNetworkResponse only after a clean parse; keeps the text
     * between the first "sid=" and the next ";".
     */
    private static void saveSessionCookie(Map<String, String> headers) {
        if (headers.containsKey(RESPONSE_HEADER_COOKIE)) {
            String cookie = headers.get(RESPONSE_HEADER_COOKIE);
            if (cookie != null && cookie.length() > 0) {
                String[] splitCookie = cookie.split("sid=");
                if (splitCookie.length > 1) {
                    String sessionId = splitCookie[1].split(";")[0];

                    CacheManager cacheManager = CacheManager.getInstance();
                    cacheManager.cacheData(CacheManager.Type.COOKIE, sessionId);
                }
            }
        }
    }

    /**
     * Used by both JSON and image requests. An empty stored id leaves the headers unchanged;
     * otherwise the sid pair goes in front of any Cookie value already present.
     */
    private static void appendSessionCookie(Map<String, String> headers) {
        CacheManager cacheManager = CacheManager.getInstance();
        String cookie = cacheManager.getCachedData(CacheManager.Type.COOKIE);
        if (cookie.length() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(REQUEST_HEADER_COOKIE_NAME).append("=").append(cookie);
            if (headers.containsKey(REQUEST_HEADER_COOKIE)) {
                stringBuilder.append("; ").append(headers.get(REQUEST_HEADER_COOKIE));
            }

            headers.put(REQUEST_HEADER_COOKIE, stringBuilder.toString());
        }
    }

    public ImageLoader.ImageContainer setNetworkImage(final String url, final ImageView imageView) {
        // 0 means no error image, so onErrorResponse then leaves the view unchanged.
        return setNetworkImage(url, imageView, 0);
    }

    public ImageLoader.ImageContainer setNetworkImage(final String url, final ImageView imageView,
                                                      final int errorImageId) {
        // The view's current width and height cap the decoded size; a view not yet laid out
        // reports 0, which Volley takes as no limit. The returned container can be used to cancel
        // the load.
        return mImageLoader.get(url, new ImageLoader.ImageListener() {
            @Override
            public void onResponse(ImageLoader.ImageContainer response, boolean isImmediate) {
                Bitmap bitmap = response.getBitmap();
                // An immediate call is handled as if it were final. When nothing is cached yet, it
                // falls through to the error branch and shows the error image until the later call
                // brings the loaded bitmap.
                if (isImmediate) {
                    onResponse(response, false);
                } else if (bitmap != null && !bitmap.isRecycled()) {
                    imageView.setImageBitmap(bitmap);
                } else {
                    // A missing or recycled bitmap is reported through ImageError.
                    onErrorResponse(new ImageError());
                }
            }

            @Override
            public void onErrorResponse(VolleyError error) {
                if (errorImageId != 0) {
                    imageView.setImageResource(errorImageId);
                }
            }
        }, imageView.getWidth(), imageView.getHeight());
    }

    public void requestImage(String url, ImageResponseListener imageResponseListener) {
        // Zero width and height request the image at full size.
        requestImage(url, imageResponseListener, 0, 0);
    }

    public void requestImage(String url, ImageResponseListener imageResponseListener,
                             int maxWidth, int maxHeight) {
        // Goes straight to the queue, bypassing ImageLoader and the memory cache. The result is
        // neither cached nor seen by isBitmapCached.
        Request request = new NetImageRequest(url, imageResponseListener, maxWidth, maxHeight);
        mQueue.add(request);
    }


    public boolean isBitmapCached(String url) {
        return isBitmapCached(url, 0, 0);
    }

    public boolean isBitmapCached(String url, int maxWidth, int maxHeight) {
        // ImageLoader keys entries by URL and size, so this is true only for an image loaded with
        // the same maxWidth and maxHeight; 0,0 matches only full-size loads.
        return mImageLoader.isCached(url, maxWidth, maxHeight);
    }

    public static abstract class ResponseListener
            implements Response.Listener<JSONObject>, Response.ErrorListener {

        @Override
        public void onResponse(JSONObject response) {
            // A missing "code" counts as 0, so a reply without one is a success.
            int ret = response.optInt("code", 0);
            if (ret == 0) {
                JSONObject data = response.optJSONObject("obj");
                // Example: {"code":0,"obj":{"name":"a"}} passes {"name":"a"}, and {"code":0}
                // passes the whole reply. {"code":2,"message":"busy"} calls onFailed("busy"); a
                // missing message gives "".
                onSuccessful(data != null ? data : response);
            } else {
                onFailed(response.optString("message"));
            }
        }

        @Override
        public void onErrorResponse(VolleyError error) {
            // Transport and parse errors become text such as "(TimeoutError): null" when the error
            // carries no message.
            onFailed(String.format("(%s): %s",
                    error.getClass().getSimpleName(),
                    error.getMessage()));
        }

        public abstract void onSuccessful(JSONObject response);

        public abstract void onFailed(String msg);
    }

    public static abstract class ImageResponseListener
            implements Response.Listener<Bitmap>, Response.ErrorListener {

        @Override
        public void onErrorResponse(VolleyError error) {
            onFailed(error.getMessage());
        }

        @Override
        public void onResponse(Bitmap response) {
            // A null bitmap is reported as a failure with a null message.
            if (response != null) {
                onSuccessful(response);
            } else {
                onFailed(null);
            }
        }

        public abstract void onSuccessful(Bitmap response);

        public abstract void onFailed(String msg);
    }

    private static class NetJsonRequest extends JsonObjectRequest {

        public NetJsonRequest(String url, JSONObject jsonRequest,
                              ResponseListener listener) {
            super(url, jsonRequest, listener, listener);
        }

        @Override
        public String getBodyContentType() {
            return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
        }

        @Override
        protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
            Response<JSONObject> ret = super.parseNetworkResponse(response);
            if (ret.error == null) {
                saveSessionCookie(response.headers);
            } else {
                Log.d(TAG, "network response error: " + ret.error);
            }

            return ret;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
            appendSessionCookie(headers);

            return headers;
        }
    }

    private static class NetImageRequest extends ImageRequest {

        public NetImageRequest(String url, ImageResponseListener imageResponseListener,
                               int maxWidth, int maxHeight) {
            // Decodes as RGB_565, two bytes per pixel with no alpha, half the memory of ARGB_8888.
            super(url, imageResponseListener, maxWidth, maxHeight, Bitmap.Config.RGB_565,
                    imageResponseListener);
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            // Copied for the same reason as in NetJsonRequest; image responses never update the
            // stored session id.
            Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
            appendSessionCookie(headers);
            return headers;
        }
    }

    /**
     * Marks a response that arrived without a usable bitmap.
     */
    private static class ImageError extends VolleyError {

    }
}
