/*
 * Query parameters backed by a fresh JSON object, rendered through StringUtils.encodeJson.
 */
package interfaceaddress;

import org.json.JSONObject;

public class GETParams extends NetParams {
    public GETParams() {
        super(new JSONObject());
    }

    @Override
    public String toString() {
        return StringUtils.encodeJson(toJSON());
    }
}
