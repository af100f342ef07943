/*
 * Volley JSON-object request that carries a session id both ways. Before sending, getHeaders adds
 * the cached sid value as a Cookie header. After a successful parse, parseNetworkResponse stores
 * the sid from a Set-Cookie header so the next request sends it. The session id lives in
 * CacheManager, which every request that reads or writes it shares.
 */
package http;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import utils.CacheManager;

public class NetJsonRequest extends JsonObjectRequest {

    private static final String TAG = "NetJsonRequest";
    private static final String RESPONSE_HEADER_COOKIE = "Set-Cookie";
    private static final String REQUEST_HEADER_COOKIE = "Cookie";
    private static final String REQUEST_HEADER_COOKIE_NAME = "sid";

    public NetJsonRequest(String url, JSONObject jsonRequest,
                          NetworkRequester.ResponseListener listener) {
        // The one listener serves as both the success and the error listener.
        super(url, jsonRequest, listener, listener);
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + getParamsEncoding();
    }
    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        Response<JSONObject> ret = super.parseNetworkResponse(response);
        // Only a response that parsed without error can replace the stored session id; a failed
        // parse leaves the old one in place.
        if (ret.error == null) {
            saveSessionCookie(response.headers);
        } else {
            Log.d(TAG, "network response error: " + ret.error);
        }

        return ret;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Copied into a new map because Volley's default header map is empty and cannot be
        // changed, so the cookie could not be added to it directly.
        Map<String, String> headers = new HashMap<String, String>(super.getHeaders());
        appendSessionCookie(headers);

        return headers;
    }

    private static void appendSessionCookie(Map<String, String> headers) {
        CacheManager cacheManager = CacheManager.getInstance();
        String cookie = cacheManager.getCachedData(CacheManager.Type.COOKIE);
        // An empty stored value adds no Cookie header at all.
        if (cookie.length() > 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(REQUEST_HEADER_COOKIE_NAME).append("=").append(cookie);
            // Example: a stored "abc123" and an existing "lang=en" give "sid=abc123; lang=en",
            // with the session pair always first.
            if (headers.containsKey(REQUEST_HEADER_COOKIE)) {
                stringBuilder.append("; ").append(headers.get(REQUEST_HEADER_COOKIE));
            }

            headers.put(REQUEST_HEADER_COOKIE, stringBuilder.toString());
        }
    }

    private static void saveSessionCookie(Map<String, String> headers) {
        if (headers.containsKey(RESPONSE_HEADER_COOKIE)) {
            String cookie = headers.get(RESPONSE_HEADER_COOKIE);
            if (cookie != null && cookie.length() > 0) {
                // Example: "sid=abc123; Path=/" splits into "" and "abc123; Path=/", and the part
                // before the first ";" gives "abc123". A header without "sid=" gives one piece and
                // stores nothing.
                String[] splitCookie = cookie.split("sid=");
                if (splitCookie.length > 1) {
                    String sessionId = splitCookie[1].split(";")[0];

                    CacheManager cacheManager = CacheManager.getInstance();
                    cacheManager.cacheData(CacheManager.Type.COOKIE, sessionId);
                }
            }
        }
    }
}
