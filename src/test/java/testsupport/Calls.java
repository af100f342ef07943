package testsupport;

import android.os.Handler;
import android.os.Message;

import http.NetworkDataHeleper;

import interfaceaddress.InterfaceAddress;
import interfaceaddress.POSTParams;

import org.json.JSONObject;

/** A backend call through the app's own NetworkDataHeleper, waited for. */
public final class Calls {
    private Calls() {
    }

    /** The reply's obj (or the whole reply where obj is no object); fails on an error reply. */
    public static JSONObject post(InterfaceAddress.Api api, POSTParams params) throws Exception {
        final Message[] reply = new Message[1];
        NetworkDataHeleper.getInstance().open(InterfaceAddress.returnUrl(api), params, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                reply[0] = Message.obtain(msg);
            }
        });
        Wait.until("the reply of " + api, () -> reply[0] != null);
        if (reply[0].what != 1001) {
            throw new AssertionError(api + " failed: " + reply[0].obj);
        }
        return (JSONObject) reply[0].obj;
    }
}
