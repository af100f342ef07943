package server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Posts form bodies the way the app's Volley requests do (urlencoded UTF-8, k=v&k=v) to a server
 * started in-process on a free port.
 */
public class ReplacementServerTest {

    private static ReplacementServer server;

    @BeforeClass
    public static void startServer() throws Exception {
        server = ReplacementServer.start(0);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Test
    public void loginAcceptsOnlyTheCodeSentToThatPhone() throws Exception {
        String code = requestCode("13800138000");
        String wrong = String.format("%04d", (Integer.parseInt(code) + 1) % 10000);

        assertNotEquals(0, post("/api/login/codeConfirm.api", "mobile", "13800138000", "code", wrong, "zone", "86")
                .get("code").getAsInt());

        JsonObject first = post("/api/login/codeConfirm.api", "mobile", "13800138000", "code", code, "zone", "86")
                .getAsJsonObject("obj");
        assertEquals(0, first.get("type").getAsInt());
        JsonObject user = first.getAsJsonObject("userInfo");
        assertEquals("13800138000", user.getAsJsonObject("userMobile").get("mobile").getAsString());

        JsonObject again = post("/api/login/codeConfirm.api", "mobile", "13800138000",
                "code", requestCode("13800138000"), "zone", "86").getAsJsonObject("obj");
        assertEquals(1, again.get("type").getAsInt());
        assertEquals(user.get("user_id"), again.getAsJsonObject("userInfo").get("user_id"));
    }

    @Test
    public void followAcceptUnfollowAsSeenByBothUsers() throws Exception {
        String a = login("13900000001");
        String b = login("13900000002");

        post("/social/follow.api", "from_userid", a, "to_userid", b);
        assertEquals("4", statusSeenBy(a, "13900000002"));
        assertEquals("2", statusSeenBy(b, "13900000001"));
        assertEquals("1", post("/api/link/queryBadge.api", "userid", b).getAsJsonObject("obj").get("badge").getAsString());

        post("/social/reFollow.api", "from_userid", b, "to_userid", a);
        assertEquals("3", statusSeenBy(a, "13900000002"));
        assertEquals("3", statusSeenBy(b, "13900000001"));
        assertTrue(friendIds(b).contains(" " + a + " "));

        post("/social/cancleFollow.api", "from_userid", a, "to_userid", b);
        assertEquals("1", statusSeenBy(a, "13900000002"));
        assertEquals("1", statusSeenBy(b, "13900000001"));
        assertFalse(friendIds(b).contains(" " + a + " "));
    }

    private String requestCode(String phone) throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("zone", "86");
        body.addProperty("phone", phone);
        send("/cloud/sms/requestCode", "application/json; charset=utf-8", body.toString());
        return server.lastSmsCode(phone);
    }

    private String login(String phone) throws Exception {
        return post("/api/login/codeConfirm.api", "mobile", phone, "code", requestCode(phone), "zone", "86")
                .getAsJsonObject("obj").getAsJsonObject("userInfo").get("user_id").getAsString();
    }

    /** The status ACCURATE_SEARCH gives `me` for the user with that phone (a bare array). */
    private String statusSeenBy(String me, String phone) throws Exception {
        String reply = send("/api/link/selectFriendbyMob.api", "application/x-www-form-urlencoded; charset=UTF-8",
                form("mobile", phone, "zone", "86_" + me));
        return JsonParser.parseString(reply).getAsJsonArray().get(0).getAsJsonObject().get("status").getAsString();
    }

    private String friendIds(String me) throws Exception {
        StringBuilder ids = new StringBuilder(" ");
        for (JsonElement f : post("/api/user/getFriendList.api", "user_id", me).getAsJsonObject("obj")
                .getAsJsonArray("friendList")) {
            ids.append(f.getAsJsonObject().get("user_id").getAsString()).append(' ');
        }
        return ids.toString();
    }

    private JsonObject post(String path, String... keyValues) throws Exception {
        return JsonParser.parseString(send(path, "application/x-www-form-urlencoded; charset=UTF-8",
                form(keyValues))).getAsJsonObject();
    }

    private static String form(String... keyValues) throws Exception {
        StringBuilder form = new StringBuilder("ver=1.0");
        for (int i = 0; i < keyValues.length; i += 2) {
            form.append('&').append(keyValues[i]).append('=').append(URLEncoder.encode(keyValues[i + 1], "UTF-8"));
        }
        return form.toString();
    }

    private static String send(String path, String type, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.origin() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", type);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            for (int n; (n = in.read()) >= 0; ) {
                bytes.write(n);
            }
        }
        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
    }
}
