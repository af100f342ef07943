// Stand-in for the LeanCloud Android SDK (com.avos.avoscloud), which no registry serves: a small client
// of the replacement server's cloud side (see the README). Only the members the app calls.
package com.avos.avoscloud;

import android.content.Context;

/**
 * Entry point: keeps the application context for the installation and the push service. The
 * server is the one named by the system property touchyo.server, so the keys are not used.
 */
public class AVOSCloud {

    static Context applicationContext;

    public static void initialize(Context context, String applicationId, String clientKey) {
        applicationContext = context.getApplicationContext();
    }
}
