package testsupport;

import android.os.Handler;
import android.os.Message;

import bean.UserProfile;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

import type.Parameter;

import utils.CacheManager;
import utils.SettingsManager;

/**
 * Users signed in against the replacement server: the same login call and the same local state
 * (cached profile, signed-in flag) as the login screen leaves; the login screen itself has its own
 * tests.
 */
public final class Users {
    private Users() {
    }

    /** Registers the phone's user on the server if new, and returns its profile as the server has it. */
    public static UserProfile register(String phone) throws Exception {
        final Message[] reply = new Message[1];
        POSTParams params = new POSTParams();
        params.put(Parameter.LOGIN_MOBILE, phone);
        params.put(Parameter.LOGIN_CODE, smsCode(phone));
        params.put(Parameter.ZONE, "86");
        NetworkDataHeleper.getInstance().open(InterfaceAddress.returnUrl(InterfaceAddress.Api.USER_LOGIN), params,
                new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        reply[0] = Message.obtain(msg);
                    }
                });
        Wait.until("the login reply", () -> reply[0] != null);
        JSONObject userInfo = ((JSONObject) reply[0].obj).getJSONObject(Parameter.USERINFO);
        return new UserProfile().fromJson(userInfo.toString());
    }

    /** Registers the phone's user if new and makes it the user signed in on this device. */
    public static UserProfile signIn(String phone) throws Exception {
        UserProfile user = register(phone);
        CacheManager.getInstance().clear();
        SettingsManager.getInstance().completeVersion(null, true);
        CacheManager.getInstance().cacheData(CacheManager.Type.USER_PROFILE, user.toJson());
        return user;
    }

    /** Asks the server for an SMS code for the phone, as the SMSSDK stand-in does, and reads it back. */
    public static String smsCode(String phone) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(TestApplication.server().origin()
                + "/cloud/sms/requestCode").openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("Content-Type", "application/json; charset=utf-8");
        try (OutputStream out = c.getOutputStream()) {
            out.write(("{\"zone\":\"86\",\"phone\":\"" + phone + "\"}").getBytes(StandardCharsets.UTF_8));
        }
        c.getInputStream().close();
        return TestApplication.server().lastSmsCode(phone);
    }
}
