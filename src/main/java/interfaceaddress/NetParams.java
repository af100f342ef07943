/*
 * Wraps one JSONObject supplied by a subclass, exposes it live through toJSON(), and offers
 * chainable typed put overloads. toString() delegates to the object's own toString(), which
 * POSTParams overrides.
 */
package interfaceaddress;

import org.json.JSONException;
import org.json.JSONObject;

public class NetParams {
    private static final String TAG = "NetParams";
    private final JSONObject mData;

    protected NetParams(JSONObject mData) {
        this.mData = mData;
    }

    public JSONObject toJSON() {
        return mData;
    }

    /**
     * Each put returns this for chaining. A JSONException is swallowed, so a rejected entry is
     * dropped silently, and a repeated key replaces the earlier value.
     */
    public NetParams put(String k, String v) {
        try {
            mData.put(k, v);
        } catch (JSONException e) {
        }
        return this;
    }

    public NetParams put(String k, int v) {
        try {
            mData.put(k, v);
        } catch (JSONException e) {
        }
        return this;
    }

    public NetParams put(String k, boolean v) {
        try {
            mData.put(k, v);
        } catch (JSONException e) {
        }
        return this;
    }

    public NetParams put(String k, long v) {
        try {
            mData.put(k, v);
        } catch (JSONException e) {
        }
        return this;
    }

    /**
     * org.json rejects NaN and infinite doubles, so such values never reach the object.
     */
    public NetParams put(String k, double v) {
        try {
            mData.put(k, v);
        } catch (JSONException e) {
        }
        return this;
    }

    @Override
    public String toString() {
        return mData.toString();
    }
}
