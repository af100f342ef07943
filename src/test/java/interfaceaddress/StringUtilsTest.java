/*
 * Checks StringUtils.encodeJson: pairs are joined by &, and values are percent-encoded as UTF-8
 * with spaces as +, while &, =, quotes, brackets and + are escaped. Numbers are written as digits,
 * and an empty object gives an empty string.
 */
package interfaceaddress;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

public class StringUtilsTest {

    @Test
    public void encodesEachPairAsUtf8FormData() throws Exception {
        JSONObject json = new JSONObject()
                .put("nick_name", "a b&c=d")
                .put("city", "北京")
                .put("contactsJSON", "[{\"phone_user\":\"Ann\",\"phone\":\"+86 138\"}]")
                .put("user_id", 42L)
                .put("gender", 1);

        assertEquals("nick_name=a+b%26c%3Dd"
                        + "&city=%E5%8C%97%E4%BA%AC"
                        + "&contactsJSON=%5B%7B%22phone_user%22%3A%22Ann%22%2C%22phone%22%3A%22%2B86+138%22%7D%5D"
                        + "&user_id=42&gender=1",
                StringUtils.encodeJson(json));
        assertEquals("", StringUtils.encodeJson(new JSONObject()));
    }
}
