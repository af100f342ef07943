// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Receives the pushes the server queues for this installation by polling it, and broadcasts each
 * one to the app with its data's "action" and the extras the SDK's receivers read.
 */
public class PushService {

    private static volatile Context context;
    private static Class<? extends Activity> defaultCallback;
    private static Thread poller;

    public static synchronized void setDefaultPushCallback(Context context, Class<? extends Activity> cls) {
        PushService.context = context.getApplicationContext();
        defaultCallback = cls;
        if (poller == null) {
            poller = CloudHttp.daemon(new Runnable() {
                @Override
                public void run() {
                    poll();
                }
            });
            poller.start();
        }
    }

    private static void poll() {
        while (true) {
            try {
                JsonObject body = new JsonObject();
                body.addProperty("installationId", AVInstallation.getCurrentInstallation().getInstallationId());
                JsonObject reply = CloudHttp.post("/cloud/push/poll", body).getAsJsonObject();
                for (JsonElement push : reply.getAsJsonArray("pushes")) {
                    broadcast(push.getAsJsonObject());
                }
            } catch (AVException e) {
                // the server is away: ask again next round
            }
            try {
                Thread.sleep(CloudHttp.POLL_INTERVAL_MS);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** A push whose data names no action has no receiver to go to, and is dropped. */
    private static void broadcast(JsonObject push) {
        final JsonObject data = push.getAsJsonObject("data");
        final String action = CloudHttp.string(data, "action");
        if (action == null) {
            return;
        }
        final String channel = CloudHttp.string(push, "channel");
        CloudHttp.onMain(new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(action);
                intent.setPackage(context.getPackageName());
                intent.putExtra("com.avos.avoscloud.Channel", channel);
                intent.putExtra("com.avos.avoscloud.Data", data.toString());
                context.sendBroadcast(intent);
            }
        });
    }
}
