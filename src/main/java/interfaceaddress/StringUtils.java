package interfaceaddress;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;

import org.json.JSONObject;

public class StringUtils {

    /**
     * Form-encodes the object as k1=v1&k2=v2 (UTF-8, in the object's key order), the body of
     * every POST. Each value is written as String.valueOf; an empty object gives "".
     */
    public static String encodeJson(JSONObject json) {
        StringBuilder builder = new StringBuilder();
        try {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                if (builder.length() > 0) {
                    builder.append('&');
                }
                builder.append(URLEncoder.encode(key, "UTF-8")).append('=')
                        .append(URLEncoder.encode(String.valueOf(json.opt(key)), "UTF-8"));
            }
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported.
            throw new AssertionError(e);
        }
        return builder.toString();
    }
}
