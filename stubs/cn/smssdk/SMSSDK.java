// Stand-in for Mob SMSSDK (cn.smssdk), a sign-in service no registry serves: verification codes
// come from the replacement server (POST <touchyo.server>/cloud/sms/requestCode), which makes a
// code, prints it on its console and checks it at login.
package cn.smssdk;

import android.content.Context;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class SMSSDK {

    public static final int EVENT_GET_VERIFICATION_CODE = 1;
    public static final int RESULT_COMPLETE = 1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<EventHandler>();

    /** The key and secret belong to the real service; the replacement server needs neither. */
    public static void initSDK(Context context, String appKey, String appSecret, boolean warnOnReadContact) {
    }

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterEventHandler(EventHandler handler) {
        handlers.remove(handler);
    }

    /**
     * Asks the server for a code for the phone, on a worker thread, then tells every registered
     * handler EVENT_GET_VERIFICATION_CODE with RESULT_COMPLETE or RESULT_ERROR.
     */
    public static void getVerificationCode(final String zone, final String phone) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int result;
                Object data;
                try {
                    data = requestCode(zone, phone);
                    result = RESULT_COMPLETE;
                } catch (Exception e) {
                    data = e;
                    result = RESULT_ERROR;
                }
                for (EventHandler handler : handlers) {
                    handler.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
                }
            }
        }, "SMSSDK").start();
    }

    private static Object requestCode(String zone, String phone) throws Exception {
        String origin = System.getProperty("touchyo.server");
        // Without touchyo.server the request fails before any network call, and
        // getVerificationCode reports that exception to the handlers as RESULT_ERROR; the real
        // SMSSDK needs no such property, as it reaches its own service.
        if (origin == null) {
            throw new IllegalStateException("system property touchyo.server is not set");
        }
        byte[] body = new JSONObject().put("zone", zone).put("phone", phone).toString().getBytes("UTF-8");
        HttpURLConnection connection = (HttpURLConnection) new URL(origin + "/cloud/sms/requestCode").openConnection();
        try {
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            OutputStream out = connection.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            int status = connection.getResponseCode();
            if (status >= 300) {
                throw new IOException("HTTP " + status);
            }
            JSONObject reply = new JSONObject(readText(connection.getInputStream()));
            if (reply.optInt("code", -1) != 0) {
                throw new IOException(reply.optString("message"));
            }
            return reply.opt("obj");
        } finally {
            connection.disconnect();
        }
    }

    private static String readText(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            return out.toString("UTF-8");
        } finally {
            in.close();
        }
    }
}
