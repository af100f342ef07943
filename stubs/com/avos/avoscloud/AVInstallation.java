// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.JsonObject;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

/**
 * This device's installation. Its id is made once and kept in the app's SharedPreferences; the
 * fields put here reach the server on saveInBackground.
 */
public class AVInstallation {

    private static AVInstallation current;

    private final String installationId;
    private final Map<String, Object> fields = new LinkedHashMap<>();

    private AVInstallation(String installationId) {
        this.installationId = installationId;
    }

    public static synchronized AVInstallation getCurrentInstallation() {
        if (current == null) {
            SharedPreferences preferences = AVOSCloud.applicationContext.getSharedPreferences(
                    "com.avos.avoscloud.installation", Context.MODE_PRIVATE);
            String id = preferences.getString("installationId", null);
            if (id == null) {
                id = UUID.randomUUID().toString();
                preferences.edit().putString("installationId", id).commit();
            }
            current = new AVInstallation(id);
        }
        return current;
    }

    String getInstallationId() {
        return installationId;
    }

    public synchronized void put(String key, Object value) {
        fields.put(key, value);
    }

    public synchronized void saveInBackground() {
        final JsonObject body = CloudHttp.GSON.toJsonTree(fields).getAsJsonObject();
        body.addProperty("installationId", installationId);
        CloudHttp.POOL.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    CloudHttp.post("/cloud/installation/save", body);
                } catch (AVException e) {
                    Log.w("AVInstallation", "save failed", e);
                }
            }
        });
    }
}
