/*
 * Body parameters whose JSON object is pre-seeded with a "ver" entry from
 * SystemUtils.getApkVersionName().
 */
package interfaceaddress;

import org.json.JSONException;
import org.json.JSONObject;

import utils.SystemUtils;

public class POSTParams extends NetParams {
    public POSTParams() {
        super(new QueryJson());
        try {
            toJSON().put("ver", SystemUtils.getApkVersionName());
        } catch (JSONException e) {
            // ignore
        }
    }

    // 重写 toString() 为 post 的数据格式
    private static class QueryJson extends JSONObject {
        /**
         * NetParams.toString() calls mData.toString(), so this override makes POST data render
         * through StringUtils.encodeJson.
         */
        @Override
        public String toString() {
            return StringUtils.encodeJson(this);
        }
    }


}
